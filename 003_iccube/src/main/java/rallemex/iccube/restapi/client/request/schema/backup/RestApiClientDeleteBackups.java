/*
 * Tenant-aware admin DeleteBackups request that carries only a schema name and, unlike
 * DeleteBackup, takes no timestamp; its reply payload is parsed as RestApiClientActionPerformed.
 */
package rallemex.iccube.restapi.client.request.schema.backup;

import rallemex.iccube.restapi.client.reply.action.RestApiClientActionPerformed;
import rallemex.iccube.restapi.client.request.RestApiClientTenantRequest;

public class RestApiClientDeleteBackups extends RestApiClientTenantRequest<RestApiClientDeleteBackups, RestApiClientActionPerformed> {

    @Override
    public String getCommandUrl() {
        return URL_ADMIN + "/DeleteBackups";
    }

    @Override
    public Class<RestApiClientActionPerformed> getReplyClass() {
        return RestApiClientActionPerformed.class;
    }

    /**
     * Each call appends another schemaName parameter.
     */
    public RestApiClientDeleteBackups setSchemaName(String schemaName) {
        return (RestApiClientDeleteBackups) addParam("schemaName", schemaName);
    }
}
