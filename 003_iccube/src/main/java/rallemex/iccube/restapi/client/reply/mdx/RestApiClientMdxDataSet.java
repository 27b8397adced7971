/*
 * Top of an MDX data set reply: version and status strings plus the table that carries the axes,
 * cells and query.
 */
package rallemex.iccube.restapi.client.reply.mdx;

public class RestApiClientMdxDataSet {
    public final String version;
    public final String status;
    public final RestApiClientMdxDataSetTable table;

    public RestApiClientMdxDataSet(
        String version,
        String status,
        RestApiClientMdxDataSetTable table
    ) {
        this.version = version;
        this.status = status;
        this.table = table;
    }
}
