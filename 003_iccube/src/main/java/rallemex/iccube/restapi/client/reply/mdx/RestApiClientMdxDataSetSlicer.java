/*
 * A slicer is an axis with no extra fields: the constructor forwards all ten arguments unchanged
 * to RestApiClientMdxDataSetAxis, so any slicer can be passed where an axis is expected.
 */
package rallemex.iccube.restapi.client.reply.mdx;

import java.util.List;

public class RestApiClientMdxDataSetSlicer extends RestApiClientMdxDataSetAxis {
    public RestApiClientMdxDataSetSlicer(
        String name,
        int len,
        int tlen,
        List<String> caption,
        List<String> un,
        List<String> key,
        List<String> pun,
        List<String> lcaption,
        List<Integer> ld,
        List<Integer> cc
    ) {
        super(name, len, tlen, caption, un, key, pun, lcaption, ld, cc);
    }
}
