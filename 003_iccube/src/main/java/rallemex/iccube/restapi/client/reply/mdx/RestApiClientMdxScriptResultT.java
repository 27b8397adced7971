/*
 * Script outcome shaped like RestApiClientMdxScriptResult, but its list holds
 * RestApiClientMdxResultT entries carrying tidy materialized tables; the script error and the list
 * may each be null.
 */
package rallemex.iccube.restapi.client.reply.mdx;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class RestApiClientMdxScriptResultT {
    @Nullable
    public final RestApiClientMdxError error;
    @Nullable
    public final List<RestApiClientMdxResultT> results;

    public RestApiClientMdxScriptResultT(
        @Nullable RestApiClientMdxError error,
        @Nullable List<RestApiClientMdxResultT> results
    ) {
        this.error = error;
        this.results = results;
    }
}
