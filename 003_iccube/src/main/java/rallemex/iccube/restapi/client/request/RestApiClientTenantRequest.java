/*
 * Adds an "iTenant" parameter for tenant impersonation; REQUEST must be the subclass's own type
 * for the returned cast to hold.
 */
package rallemex.iccube.restapi.client.request;

@SuppressWarnings("unchecked")
public abstract class RestApiClientTenantRequest<REQUEST, REPLY> extends RestApiClientRequest<REPLY> {

    public REQUEST impersonateTenant(String tenant) {
        return (REQUEST) addParam("iTenant", tenant);
    }
}
