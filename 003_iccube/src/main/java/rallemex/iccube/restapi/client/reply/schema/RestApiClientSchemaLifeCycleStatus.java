/*
 * Immutable reply payload pairing a schema name with its load status and an optional info string,
 * all stored by the constructor exactly as given.
 */
package rallemex.iccube.restapi.client.reply.schema;

import org.jetbrains.annotations.Nullable;

public class RestApiClientSchemaLifeCycleStatus {

    public final String schemaName;
    public final RestApiClientSchemaLoadStatus status;
    @Nullable
    public final String info;

    public RestApiClientSchemaLifeCycleStatus(String schemaName, RestApiClientSchemaLoadStatus status, @Nullable String info) {
        this.schemaName = schemaName;
        this.status = status;
        this.info = info;
    }
}
