/*
 * Tenant-aware admin DeleteBackup request naming a schema and a timestamp, whose reply payload is
 * parsed as RestApiClientActionPerformed.
 */
package rallemex.iccube.restapi.client.request.schema.backup;

import rallemex.iccube.restapi.client.reply.action.RestApiClientActionPerformed;
import rallemex.iccube.restapi.client.request.RestApiClientTenantRequest;

public class RestApiClientDeleteBackup extends RestApiClientTenantRequest<RestApiClientDeleteBackup, RestApiClientActionPerformed> {

    @Override
    public String getCommandUrl() {
        return URL_ADMIN + "/DeleteBackup";
    }

    @Override
    public Class<RestApiClientActionPerformed> getReplyClass() {
        return RestApiClientActionPerformed.class;
    }

    public RestApiClientDeleteBackup setSchemaName(String schemaName) {
        return (RestApiClientDeleteBackup) addParam("schemaName", schemaName);
    }

    /**
     * Sent as the given text; each call appends, so a second call adds another timestamp instead
     * of replacing the first.
     */
    public RestApiClientDeleteBackup setTimestamp(String timestamp) {
        return (RestApiClientDeleteBackup) addParam("timestamp", timestamp);
    }
}
