/*
 * Outcome of running an MDX script: an error for the script as a whole and a list of
 * RestApiClientMdxResult entries, each able to carry its own error; either field may be null.
 */
package rallemex.iccube.restapi.client.reply.mdx;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class RestApiClientMdxScriptResult {
    @Nullable
    public final RestApiClientMdxError error;
    @Nullable
    public final List<RestApiClientMdxResult> results;

    public RestApiClientMdxScriptResult(
        @Nullable RestApiClientMdxError error,
        @Nullable List<RestApiClientMdxResult> results
    ) {
        this.error = error;
        this.results = results;
    }
}
