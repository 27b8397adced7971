package rallemex.iccube.builder.model.impl.localization;

import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.def.IOlapBuilderTableRow;
import rallemex.iccube.builder.model.def.IOlapBuilderTableRowListener;
import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.olap.schema.localization.OlapSchemaLocalization;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens to the rows read from the localization table of a schema: collects them (column name to
 * value) for the localization being built.
 */
public class OlapBuilderLocalizationBuilder implements IOlapBuilderTableRowListener {

    private final OlapSchemaLocalization localization;

    private final List<Map<String, Object>> rows = new ArrayList<>();

    public OlapBuilderLocalizationBuilder(OlapSchemaLocalization localization) {
        this.localization = localization;
    }

    public OlapSchemaLocalization getLocalization() {
        return localization;
    }

    /**
     * One row of the localization table: kept as column name to value.
     */
    @Override
    public synchronized void onRow(IOlapBuilderTabularDataDef data, IOlapBuilderTableRow row) {
        final Map<String, Object> values = new LinkedHashMap<>();
        for (IOlapBuilderDataColumnDef column : data.getSelectedColumns()) {
            values.put(column.getName(), row.getJavaNativeDataValue(column));
        }
        rows.add(values);
    }

    public synchronized List<Map<String, Object>> getRows() {
        return Collections.unmodifiableList(new ArrayList<>(rows));
    }
}
