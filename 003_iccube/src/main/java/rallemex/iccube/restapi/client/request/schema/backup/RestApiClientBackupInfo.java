/*
 * Tenant-aware admin BackupInfo request carrying schemaName and timestamp parameters, with its
 * reply payload parsed as a table.
 */
package rallemex.iccube.restapi.client.request.schema.backup;

import rallemex.iccube.restapi.client.reply.table.RestApiClientTable;
import rallemex.iccube.restapi.client.request.RestApiClientTenantRequest;

public class RestApiClientBackupInfo extends RestApiClientTenantRequest<RestApiClientBackupInfo, RestApiClientTable> {

    @Override
    public String getCommandUrl() {
        return URL_ADMIN + "/BackupInfo";
    }

    @Override
    public Class<RestApiClientTable> getReplyClass() {
        return RestApiClientTable.class;
    }

    public RestApiClientBackupInfo setSchemaName(String schemaName) {
        return (RestApiClientBackupInfo) addParam("schemaName", schemaName);
    }

    /**
     * The timestamp is passed through as the given text, without parsing or checking.
     */
    public RestApiClientBackupInfo setTimestamp(String timestamp) {
        return (RestApiClientBackupInfo) addParam("timestamp", timestamp);
    }
}
