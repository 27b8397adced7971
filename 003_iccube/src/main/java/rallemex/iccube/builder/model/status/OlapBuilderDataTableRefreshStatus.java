package rallemex.iccube.builder.model.status;

import java.util.ArrayList;
import java.util.List;

/**
 * What a refresh found for a table: UPDATED as soon as one of its columns changed.
 */
public class OlapBuilderDataTableRefreshStatus {

    private final String name;

    private final List<OlapBuilderDataColumnRefreshStatus> columns = new ArrayList<>();

    public OlapBuilderDataTableRefreshStatus(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<OlapBuilderDataColumnRefreshStatus> getColumns() {
        return columns;
    }

    public void addColumnStatus(OlapBuilderDataColumnRefreshStatus column) {
        columns.add(column);
    }

    public OlapBuilderRefreshStatusKind getStatus() {
        for (OlapBuilderDataColumnRefreshStatus column : columns) {
            if (column.getStatus() != OlapBuilderRefreshStatusKind.UNCHANGED) {
                return OlapBuilderRefreshStatusKind.UPDATED;
            }
        }
        return OlapBuilderRefreshStatusKind.UNCHANGED;
    }
}
