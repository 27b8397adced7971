package rallemex.iccube.builder;

import rallemex.iccube.builder.errors.OlapBuilderErrorCode;
import rallemex.iccube.builder.errors.OlapBuilderErrorManager;
import rallemex.iccube.builder.model.def.IOlapBuilderDataSource;
import rallemex.iccube.builder.model.def.IOlapBuilderDataTableDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDataViewDef;
import rallemex.iccube.builder.model.def.IOlapBuilderSchemaDef;
import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Resolves the ids of the tables and views of a schema (the references of dimensions, facts and
 * views); an unknown id is reported to the error manager.
 */
public class OlapBuilderReferenceSolver {

    private final OlapBuilderErrorManager errorManager;

    private final Map<String, IOlapBuilderTabularDataDef> tabularData = new HashMap<>();

    public OlapBuilderReferenceSolver(OlapBuilderErrorManager errorManager, IOlapBuilderSchemaDef schema) {
        this.errorManager = errorManager;
        for (IOlapBuilderDataSource dataSource : schema.getDataSources()) {
            for (Object table : dataSource.getTables()) {
                final IOlapBuilderDataTableDef def = (IOlapBuilderDataTableDef) table;
                def.setDataSource(dataSource);
                tabularData.put(def.getId(), def);
            }
        }
        for (IOlapBuilderDataViewDef view : schema.getViews()) {
            tabularData.put(view.getId(), view);
        }
    }

    public OlapBuilderErrorManager getErrorManager() {
        return errorManager;
    }

    /**
     * All the tables and views by id.
     */
    public Map<String, IOlapBuilderTabularDataDef> getAllTabularData() {
        return new HashMap<>(tabularData);
    }

    /**
     * The table or view of that id; null (and an error) when none.
     */
    @Nullable
    public IOlapBuilderTabularDataDef getTabularData(String id) {
        final IOlapBuilderTabularDataDef data = tabularData.get(id);
        if (data == null) {
            errorManager.addError(OlapBuilderErrorCode.TABLE_NOT_FOUND, id);
        }
        return data;
    }
}
