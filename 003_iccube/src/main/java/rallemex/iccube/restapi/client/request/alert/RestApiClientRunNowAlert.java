/*
 * Admin RunNowAlert request carrying uuid, name and sync parameters; its reply payload is parsed
 * as a plain Object, and it offers no tenant impersonation.
 */
package rallemex.iccube.restapi.client.request.alert;

import rallemex.iccube.restapi.client.request.RestApiClientRequest;

public class RestApiClientRunNowAlert extends RestApiClientRequest<Object> {

    @Override
    public String getCommandUrl() {
        return URL_ADMIN + "/RunNowAlert";
    }

    @Override
    public Class<Object> getReplyClass() {
        return Object.class;
    }

    public RestApiClientRunNowAlert setUUID(String uuid) {
        return (RestApiClientRunNowAlert) addParam("uuid", uuid);
    }

    public RestApiClientRunNowAlert setName(String name) {
        return (RestApiClientRunNowAlert) addParam("name", name);
    }

    /**
     * Always sends "true"; leaving the call out is the only way to omit sync.
     */
    public RestApiClientRunNowAlert setSync() {
        return (RestApiClientRunNowAlert) addParam("sync", "true");
    }
}
