package rallemex.iccube.builder.ux.meta.common.model;

import rallemex.common.collection.CdPair;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.builder2.cruncher.UxCruncherFlatReport;
import rallemex.iccube.builder2.cruncher.UxCruncherSchemaScriptReport;

import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * What the wizards read from the schema being edited.
 */
public interface UxSchemaInfoReadI {

    Set<String> getDimensionNames();

    @Nullable
    IOlapBuilderDataColumnDef getColumnDef(String tableUUID, String columnName);

    String getTableOrViewUUID(String tableName);

    IOlapBuilderTabularDataDef getTableOrView(String tableUUID);

    CdPair<UxCruncherSchemaScriptReport, UxCruncherFlatReport> crunchTableOrView(String tableId, int limit);
}
