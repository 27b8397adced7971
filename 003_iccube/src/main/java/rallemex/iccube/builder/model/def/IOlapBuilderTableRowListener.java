package rallemex.iccube.builder.model.def;

/**
 * Receives the rows of a table or view while it is processed (loaded).
 */
public interface IOlapBuilderTableRowListener {

    /**
     * One row (values of the selected columns of the data).
     */
    void onRow(IOlapBuilderTabularDataDef data, IOlapBuilderTableRow row);
}
