/*
 * Meta section of a data set table: a kind string, a list of axis metadata and the slicer's
 * metadata, each fixed at construction.
 */
package rallemex.iccube.restapi.client.reply.mdx;

import java.util.List;

public class RestApiClientMdxDataSetMeta {
    public final String kind;
    public final List<RestApiClientMdxDataSetAxisMeta> axes;
    public final RestApiClientMdxDataSetSlicerMeta slicer;

    public RestApiClientMdxDataSetMeta(
        String kind,
        List<RestApiClientMdxDataSetAxisMeta> axes,
        RestApiClientMdxDataSetSlicerMeta slicer
    ) {
        this.kind = kind;
        this.axes = axes;
        this.slicer = slicer;
    }
}
