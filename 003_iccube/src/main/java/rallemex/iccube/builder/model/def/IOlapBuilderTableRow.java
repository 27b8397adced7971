package rallemex.iccube.builder.model.def;

/**
 * A row read from tabular data.
 */
public interface IOlapBuilderTableRow {

    /**
     * The value of the column converted to its Java type (null when missing).
     */
    Comparable<?> getJavaNativeDataValue(IOlapBuilderDataColumnDef column);
}
