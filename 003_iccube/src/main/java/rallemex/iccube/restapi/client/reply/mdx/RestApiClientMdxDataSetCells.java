/*
 * String-keyed map of arbitrary values; the fixed serialVersionUID keeps its serialized form
 * stable.
 */
package rallemex.iccube.restapi.client.reply.mdx;

import java.util.HashMap;

public class RestApiClientMdxDataSetCells extends HashMap<String, Object> {
    private static final long serialVersionUID = 3977515044250206413L;
}
