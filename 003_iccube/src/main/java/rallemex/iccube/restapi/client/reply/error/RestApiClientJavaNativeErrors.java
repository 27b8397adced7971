/*
 * Pairs a source-code string with the list of Java-native errors reported against it; the
 * constructor stores the list reference as passed.
 */
package rallemex.iccube.restapi.client.reply.error;

import java.util.List;

public class RestApiClientJavaNativeErrors {
    private final String sourceCode;
    private final List<RestApiClientJavaNativeError> errors;

    public RestApiClientJavaNativeErrors(
        String sourceCode,
        List<RestApiClientJavaNativeError> errors
    ) {
        this.sourceCode = sourceCode;
        this.errors = errors;
    }
}
