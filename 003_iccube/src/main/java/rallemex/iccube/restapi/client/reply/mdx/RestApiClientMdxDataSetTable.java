/*
 * Body of an MDX data set: the ic3 string, the meta section, the list of axes, an optional slicer,
 * the cells map and the query map, all public final fields set once.
 */
package rallemex.iccube.restapi.client.reply.mdx;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class RestApiClientMdxDataSetTable {
    public final String ic3;
    public final RestApiClientMdxDataSetMeta meta;
    public final List<RestApiClientMdxDataSetAxis> axes;
    /**
     * May be null, so check it before reading the slicer's lists.
     */
    @Nullable
    public final RestApiClientMdxDataSetSlicer slicer;
    public final RestApiClientMdxDataSetCells cells;
    public final RestApiClientMdxDataSetQuery query;

    public RestApiClientMdxDataSetTable(
        String ic3,
        RestApiClientMdxDataSetMeta meta,
        List<RestApiClientMdxDataSetAxis> axes,
        RestApiClientMdxDataSetSlicer slicer,
        RestApiClientMdxDataSetCells cells,
        RestApiClientMdxDataSetQuery query
    ) {
        this.ic3 = ic3;
        this.meta = meta;
        this.axes = axes;
        this.slicer = slicer;
        this.cells = cells;
        this.query = query;
    }
}
