package rallemex.iccube.builder.model.def;

import rallemex.iccube.builder.model.status.OlapBuilderDataColumnRefreshStatus;
import rallemex.iccube.builder.type.OlapBuilderColumnDecorationType;
import rallemex.iccube.builder.type.OlapBuilderInputType;

import java.util.Comparator;

/**
 * A column of a table or of a view.
 */
public interface IOlapBuilderDataColumnDef {

    /**
     * Columns by name (case insensitive), the order of the UI.
     */
    Comparator<IOlapBuilderDataColumnDef> SORTED_COLUMNS = Comparator.comparing(IOlapBuilderDataColumnDef::getName, String.CASE_INSENSITIVE_ORDER);

    String getName();

    OlapBuilderInputType getType();

    /**
     * The type as reported by the data source (e.g. the SQL type name).
     */
    String getTableType();

    OlapBuilderColumnDecorationType getDecorationType();

    String getNullObjectAsString();

    boolean isSelected();

    void setSelected(boolean selected);

    /**
     * Keeps the user settings of the existing column; reports in status what changed.
     */
    void updateFrom(IOlapBuilderDataColumnDef existing, OlapBuilderDataColumnRefreshStatus status);
}
