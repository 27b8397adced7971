/*
 * Request for the console ConsoleUserInfo endpoint whose reply payload is parsed as
 * RestApiClientUser; it adds no parameters of its own.
 */
package rallemex.iccube.restapi.client.request.console;

import rallemex.iccube.restapi.client.reply.console.RestApiClientUser;
import rallemex.iccube.restapi.client.request.RestApiClientRequest;

/**
 * @noinspection unused
 */

public class RestApiClientUserInfo extends RestApiClientRequest<RestApiClientUser> {

    @Override
    public String getCommandUrl() {
        return URL_CONSOLE + "/ConsoleUserInfo";
    }

    @Override
    public Class<RestApiClientUser> getReplyClass() {
        return RestApiClientUser.class;
    }
}
