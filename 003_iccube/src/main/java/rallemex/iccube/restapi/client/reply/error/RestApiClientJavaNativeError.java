/*
 * Holds one Java-native error: a line number, start and end positions and a message, all private
 * and final and fixed at construction.
 */
package rallemex.iccube.restapi.client.reply.error;

public class RestApiClientJavaNativeError {
    private final int lineNumber;
    private final int startPosition;
    private final int endPosition;
    private final String message;

    public RestApiClientJavaNativeError(
        int lineNumber, int startPosition, int endPosition,
        String message
    ) {
        this.lineNumber = lineNumber;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.message = message;
    }
}
