/*
 * Wraps the column header names of a table reply, kept as the list passed in.
 */
package rallemex.iccube.restapi.client.reply.table;

import java.util.List;

public class RestApiClientTableHeader {
    public final List<String> headers;

    public RestApiClientTableHeader(List<String> headers) {
        super();

        this.headers = headers;
    }
}
