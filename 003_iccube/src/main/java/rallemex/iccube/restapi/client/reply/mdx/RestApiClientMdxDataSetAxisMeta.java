/*
 * Metadata for one axis: its name, a tlen count and the lists h_caption, h_type and h_un, all
 * public final and set only by the constructor; RestApiClientMdxDataSetSlicerMeta extends it.
 */
package rallemex.iccube.restapi.client.reply.mdx;

import java.util.List;

public class RestApiClientMdxDataSetAxisMeta {
    public final String name;
    public final int tlen;
    public final List<String> h_caption;
    public final List<String> h_type;
    public final List<String> h_un;

    public RestApiClientMdxDataSetAxisMeta(
        String name,
        int tlen,
        List<String> h_caption,
        List<String> h_type,
        List<String> h_un
    ) {
        this.name = name;
        this.tlen = tlen;
        this.h_caption = h_caption;
        this.h_type = h_type;
        this.h_un = h_un;
    }
}
