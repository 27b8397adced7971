/*
 * Tenant-aware admin Backups request whose reply payload is parsed as a table.
 */
package rallemex.iccube.restapi.client.request.schema.backup;

import rallemex.iccube.restapi.client.reply.table.RestApiClientTable;
import rallemex.iccube.restapi.client.request.RestApiClientTenantRequest;

public class RestApiClientBackups extends RestApiClientTenantRequest<RestApiClientBackups, RestApiClientTable> {

    @Override
    public String getCommandUrl() {
        return URL_ADMIN + "/Backups";
    }

    @Override
    public Class<RestApiClientTable> getReplyClass() {
        return RestApiClientTable.class;
    }

    /**
     * Builds column|CONTAINS|value; for example, ("schemaName", "Sales") gives
     * schemaName|CONTAINS|Sales. Repeated calls add further filter parameters.
     */
    public RestApiClientBackups setFilter(String column, String value) {
        return (RestApiClientBackups) addParam("filter", column + "|CONTAINS|" + value);
    }
}
