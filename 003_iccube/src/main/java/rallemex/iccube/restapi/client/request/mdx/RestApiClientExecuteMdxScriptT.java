/*
 * Tenant-aware request for the MDX TidyExecuteMdxScript endpoint whose reply payload is parsed as
 * RestApiClientMdxScriptResultT. Its setters chain, and each appends one parameter.
 */
package rallemex.iccube.restapi.client.request.mdx;

import rallemex.iccube.restapi.client.reply.mdx.RestApiClientMdxScriptResultT;
import rallemex.iccube.restapi.client.request.RestApiClientTenantRequest;

public class RestApiClientExecuteMdxScriptT extends RestApiClientTenantRequest<RestApiClientExecuteMdxScriptT, RestApiClientMdxScriptResultT> {

    @Override
    public String getCommandUrl() {
        return URL_MDX + "/TidyExecuteMdxScript";
    }

    @Override
    public Class<RestApiClientMdxScriptResultT> getReplyClass() {
        return RestApiClientMdxScriptResultT.class;
    }

    /**
     * Sends the flag as text, so setJson(true) adds json=true.
     */
    public RestApiClientExecuteMdxScriptT setJson(boolean json) {
        return (RestApiClientExecuteMdxScriptT) addParam("json", String.valueOf(json));
    }

    public RestApiClientExecuteMdxScriptT setSchemaName(String schemaName) {
        return (RestApiClientExecuteMdxScriptT) addParam("schemaName", schemaName);
    }

    /**
     * Each call appends, so calling it twice sends two script parameters instead of replacing the
     * first.
     */
    public RestApiClientExecuteMdxScriptT setScript(String script) {
        return (RestApiClientExecuteMdxScriptT) addParam("script", script);
    }

    public RestApiClientExecuteMdxScriptT setLocale(String locale) {
        return (RestApiClientExecuteMdxScriptT) addParam("locale", locale);
    }
}
