/*
 * Slicer metadata adds nothing to axis metadata; its constructor passes all five arguments
 * straight to RestApiClientMdxDataSetAxisMeta.
 */
package rallemex.iccube.restapi.client.reply.mdx;

import java.util.List;

public class RestApiClientMdxDataSetSlicerMeta extends RestApiClientMdxDataSetAxisMeta {
    public RestApiClientMdxDataSetSlicerMeta(
        String name,
        int tlen,
        List<String> h_caption,
        List<String> h_type,
        List<String> h_un
    ) {
        super(name, tlen, h_caption, h_type, h_un);
    }
}
