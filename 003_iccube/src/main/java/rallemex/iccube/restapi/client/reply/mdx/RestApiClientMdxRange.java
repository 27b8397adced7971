/*
 * Wraps the list of regions making up an MDX error range, kept as given.
 */
package rallemex.iccube.restapi.client.reply.mdx;

import java.util.List;

public class RestApiClientMdxRange {
    public final List<RestApiClientMdxRangeRegion> regions;

    public RestApiClientMdxRange(List<RestApiClientMdxRangeRegion> regions) {
        this.regions = regions;
    }
}
