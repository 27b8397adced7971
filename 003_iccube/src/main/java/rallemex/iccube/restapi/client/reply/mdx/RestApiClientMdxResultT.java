/*
 * Same shape as RestApiClientMdxResult, but the data set is an OlapResMdxTidyMaterializedTable
 * rather than the raw reply data set; both fields may be null and go unchecked, so test each
 * before use.
 */
package rallemex.iccube.restapi.client.reply.mdx;

import rallemex.iccube.olap.entity.result.tidy.debug.OlapResMdxTidyMaterializedTable;

import org.jetbrains.annotations.Nullable;

public class RestApiClientMdxResultT {
    @Nullable
    public final RestApiClientMdxError error;
    @Nullable
    public final OlapResMdxTidyMaterializedTable dataSet;

    public RestApiClientMdxResultT(
        @Nullable RestApiClientMdxError error,
        @Nullable OlapResMdxTidyMaterializedTable dataSet
    ) {
        this.error = error;
        this.dataSet = dataSet;
    }
}
