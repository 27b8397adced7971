/*
 * Reply payload describing MDX metadata for the reporting UI: a root URL, function names, maps of
 * function links and cell properties, and custom links. All five are held in private final fields
 * exactly as passed, without copying.
 */
package rallemex.iccube.ux.gvi;

import rallemex.iccube.ux.common.reply.payload.UxReplyPayload;

import java.util.List;
import java.util.Map;

public class UxReportingMdxMetaInfo extends UxReplyPayload
{
    private final String rootURL;
    private final List<String> functions;
    private final Map<String, String> functionsLinks;
    private final Map<String, String> cellProperties;
    private final Map<String, String> customLinks;

    public UxReportingMdxMetaInfo(
            String rootURL,
            List<String> functions,
            Map<String, String> functionsLinks,
            Map<String, String> cellProperties,
            Map<String, String> customLinks)
    {
        this.rootURL = rootURL;
        this.functions = functions;
        this.functionsLinks = functionsLinks;
        this.cellProperties = cellProperties;
        this.customLinks = customLinks;
    }
}
