// Stand-in for the OLAP engine's OlapResMdxTidyMaterializedTable: the engine is not part of this build.
package rallemex.iccube.olap.entity.result.tidy.debug;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * A tidy table read back from its JSON (e.g. by the REST API client): its class, row count and
 * the values of each column (by name).
 */
public class OlapResMdxTidyMaterializedTable {

    @Nullable
    private final String classID;
    private final int rowCount;
    private final Map<String, List<Object>> columns;

    public OlapResMdxTidyMaterializedTable(@Nullable final String classID, final int rowCount, final Map<String, List<Object>> columns) {
        this.classID = classID;
        this.rowCount = rowCount;
        this.columns = new LinkedHashMap<>(columns);
    }

    @Nullable
    public String getClassID() {
        return classID;
    }

    public int getRowCount() {
        return rowCount;
    }

    public Map<String, List<Object>> getColumns() {
        return columns;
    }
}
