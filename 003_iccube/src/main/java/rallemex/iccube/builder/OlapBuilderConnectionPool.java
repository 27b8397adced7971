package rallemex.iccube.builder;

import rallemex.iccube.builder.model.def.IOlapBuilderConnection;
import rallemex.iccube.builder.model.def.IOlapBuilderDataSource;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The connections opened to the data sources during one job (one per data source), closed
 * together at the end.
 */
public class OlapBuilderConnectionPool implements AutoCloseable {

    private final Map<IOlapBuilderDataSource, IOlapBuilderConnection> connections = new IdentityHashMap<>();

    /**
     * The connection to the data source, created and opened on first use.
     */
    public synchronized IOlapBuilderConnection getOrCreateOpenedConnection(OlapRuntimeContext context, IOlapBuilderDataSource dataSource) {
        IOlapBuilderConnection connection = connections.get(dataSource);
        if (connection == null) {
            connection = dataSource.createConnection(context, false);
            connection.open(context);
            connections.put(dataSource, connection);
        }
        return connection;
    }

    @Override
    public synchronized void close() {
        final List<IOlapBuilderConnection> opened = new ArrayList<>(connections.values());
        connections.clear();
        for (IOlapBuilderConnection connection : opened) {
            connection.close();
        }
    }
}
