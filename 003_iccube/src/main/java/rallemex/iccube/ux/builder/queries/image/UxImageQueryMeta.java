/*
 * Singleton meta for the image query: parseQuery turns the clazz and resource request parameters
 * into a UxImageQuery, and createQueryUrl builds URLs carrying those two values plus a revision.
 */
package rallemex.iccube.ux.builder.queries.image;

import rallemex.iccube.ux.builder.UxBuilderQueryMeta;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

public class UxImageQueryMeta extends UxBuilderQueryMeta {
    public static final UxImageQueryMeta Image = new UxImageQueryMeta();

    private UxImageQueryMeta() {
        super(UxConsoleConstants.QueryName.Image);
    }

    @Override
    public boolean isReplyAttached() {
        return true;
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        // Both parameters are read through getExistingStringParameter; revision is not read here,
        // so it only varies the URL.
        String clazz = params.getExistingStringParameter("clazz");
        String resource = params.getExistingStringParameter("resource");
        return new UxImageQuery(this, params.getRequestId(), clazz, resource);
    }

    /**
     * Builds the URL that parseQuery reads back; the revision parameter is added to the URL but
     * ignored when the query is parsed.
     */
    public UxUrl createQueryUrl(String clazz, String resource, String revision) {
        return createQueryUrl()
                .addParam("clazz", clazz)
                .addParam("resource", resource)
                .addParam("revision", revision);
    }
}
