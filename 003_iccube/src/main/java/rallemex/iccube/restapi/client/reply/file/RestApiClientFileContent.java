/*
 * Describes one file read through public final fields: a status from RestApiClientFileStatus, a
 * status message, an absolute path and the content text.
 */
package rallemex.iccube.restapi.client.reply.file;

public class RestApiClientFileContent {
    public final RestApiClientFileStatus status;
    public final String statusMessage;
    public final String absPath;
    public final String content;

    public RestApiClientFileContent(
        RestApiClientFileStatus status,
        String statusMessage,
        String absPath,
        String content
    ) {
        this.status = status;
        this.statusMessage = statusMessage;
        this.absPath = absPath;
        this.content = content;
    }
}
