/*
 * Outcome of one MDX request: an error or a data set. Both may be null and the constructor
 * enforces neither, so callers must check each.
 */
package rallemex.iccube.restapi.client.reply.mdx;

import org.jetbrains.annotations.Nullable;

public class RestApiClientMdxResult {
    @Nullable
    public final RestApiClientMdxError error;
    @Nullable
    public final RestApiClientMdxDataSet dataSet;

    public RestApiClientMdxResult(
        @Nullable RestApiClientMdxError error,
        @Nullable RestApiClientMdxDataSet dataSet
    ) {
        this.error = error;
        this.dataSet = dataSet;
    }
}
