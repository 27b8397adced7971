/*
 * Single shared query meta for the MDX console home, registered under QueryName.MdxConsoleHome,
 * and the private constructor keeps MdxConsoleHome the only instance.
 */
package rallemex.iccube.ux.mdx.queries.init;

import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.mdx.UxMdxConsoleQueryMeta;
import rallemex.iccube.ux.processor.UxServerRequestParams;

public class UxMdxConsoleHomeQueryMeta extends UxMdxConsoleQueryMeta {
    public final static UxMdxConsoleHomeQueryMeta MdxConsoleHome = new UxMdxConsoleHomeQueryMeta();

    private UxMdxConsoleHomeQueryMeta() {
        super(UxConsoleConstants.QueryName.MdxConsoleHome);
    }

    /**
     * Any call fails with a RuntimeException instead of returning a query.
     */
    @Override
    public UxQuery parseQuery(UxServerRequestParams params) {
        throw new RuntimeException("internal error : inconsistent MDX console usage");
    }
}
