/*
 * One region of a range: from and to positions and a line number, stored as passed without any
 * ordering check.
 */
package rallemex.iccube.restapi.client.reply.mdx;

public class RestApiClientMdxRangeRegion {
    public final int from;
    public final int to;
    public final int lineNumber;

    public RestApiClientMdxRangeRegion(
        int from,
        int to,
        int lineNumber
    ) {
        this.from = from;
        this.to = to;
        this.lineNumber = lineNumber;
    }
}
