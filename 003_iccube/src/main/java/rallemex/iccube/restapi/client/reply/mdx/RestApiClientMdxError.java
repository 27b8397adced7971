/*
 * Describes a failed MDX request: an error code and message, plus a range and Java-native errors
 * that may each be null, so check both before reading their regions or error lists.
 */
package rallemex.iccube.restapi.client.reply.mdx;

import rallemex.iccube.restapi.client.reply.error.RestApiClientJavaNativeErrors;

import org.jetbrains.annotations.Nullable;

public class RestApiClientMdxError {
    public final String errorCode;
    public final String errorMessage;
    @Nullable
    public final RestApiClientMdxRange range;
    @Nullable
    public final RestApiClientJavaNativeErrors javaNativeErrors;

    public RestApiClientMdxError(
        String errorCode,
        String errorMessage,
        @Nullable RestApiClientMdxRange range,
        @Nullable RestApiClientJavaNativeErrors javaNativeErrors
    ) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.range = range;
        this.javaNativeErrors = javaNativeErrors;
    }
}
