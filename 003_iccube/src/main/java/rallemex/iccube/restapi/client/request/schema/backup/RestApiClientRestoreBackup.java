/*
 * Tenant-aware admin RestoreBackup request built from a schema, a timestamp, a mode and two
 * integer parameters, whose reply payload is parsed as RestApiClientSchemaLifeCycleStatus.
 */
package rallemex.iccube.restapi.client.request.schema.backup;

import rallemex.iccube.restapi.client.reply.schema.RestApiClientSchemaLifeCycleStatus;
import rallemex.iccube.restapi.client.request.RestApiClientTenantRequest;
import rallemex.iccube.ux.admin.queries.schema.lifecycle.UxRestoreMode;

public class RestApiClientRestoreBackup extends RestApiClientTenantRequest<RestApiClientRestoreBackup, RestApiClientSchemaLifeCycleStatus> {

    @Override
    public String getCommandUrl() {
        return URL_ADMIN + "/RestoreBackup";
    }

    @Override
    public Class<RestApiClientSchemaLifeCycleStatus> getReplyClass() {
        return RestApiClientSchemaLifeCycleStatus.class;
    }

    public RestApiClientRestoreBackup setSchemaName(String schemaName) {
        return (RestApiClientRestoreBackup) addParam("schemaName", schemaName);
    }

    public RestApiClientRestoreBackup setTimestamp(String timestamp) {
        return (RestApiClientRestoreBackup) addParam("timestamp", timestamp);
    }

    /**
     * Sends the constant's enum name, so renaming a UxRestoreMode constant changes the value that
     * is sent.
     */
    public RestApiClientRestoreBackup setMode(UxRestoreMode mode) {
        return (RestApiClientRestoreBackup) addParam("mode", mode.name());
    }

    /**
     * The int becomes its decimal text, so 30 gives waitS=30; negative values pass through
     * unchanged.
     */
    public RestApiClientRestoreBackup setWaitS(int waitS) {
        return (RestApiClientRestoreBackup) addParam("waitS", "" + waitS);
    }

    /**
     * Converted the same way as waitS, so 5 gives cancelS=5.
     */
    public RestApiClientRestoreBackup setCancelS(int cancelS) {
        return (RestApiClientRestoreBackup) addParam("cancelS", "" + cancelS);
    }
}
