package rallemex.iccube.builder.model.def;

import rallemex.iccube.olap.component.context.OlapRuntimeContext;

/**
 * An open connection to the data of a data source (JDBC connection, directory...).
 */
public interface IOlapBuilderConnection {

    IOlapBuilderDataSource getDataSource();

    void open(OlapRuntimeContext context);

    /**
     * Opens the connection to check the data source settings: the errors are reported as they are.
     */
    void openForCheckConnection(OlapRuntimeContext context);

    void close();
}
