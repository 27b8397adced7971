/*
 * String-keyed map of arbitrary values for the table's query; the fixed serialVersionUID pins its
 * serialized form.
 */
package rallemex.iccube.restapi.client.reply.mdx;

import java.util.HashMap;

public class RestApiClientMdxDataSetQuery extends HashMap<String, Object> {
    private static final long serialVersionUID = 6475900980276570166L;
}
