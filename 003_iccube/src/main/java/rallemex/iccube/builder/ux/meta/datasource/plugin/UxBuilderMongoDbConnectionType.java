package rallemex.iccube.builder.ux.meta.datasource.plugin;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;

/**
 * How a MongoDB data source (plugin) connects: by host / port or by a connection string.
 */
public class UxBuilderMongoDbConnectionType {

    public enum ConnectionType {
        HOST,
        CONNECTION_STRING,
    }

    public static final CdProperty CONNECTION_TYPE = new CdReadWriteProperty(UxBuilderMongoDbConnectionType.class, "connectionType", CdProperty.Access.FIELD);

    private ConnectionType connectionType;

    public UxBuilderMongoDbConnectionType() {
    }

    public ConnectionType getConnectionType() {
        return connectionType;
    }
}
