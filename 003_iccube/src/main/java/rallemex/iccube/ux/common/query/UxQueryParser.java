package rallemex.iccube.ux.common.query;

import rallemex.iccube.ux.processor.UxServerRequestParams;

/**
 * A parser is used to convert a {@link UxServerRequestParams} in a {@link UxQuery}
 */
public interface UxQueryParser {
    /**
     * Throws when the request params cannot be turned into a query.
     */
    UxQuery parseQuery(UxServerRequestParams serverRequestParams) throws UxQueryParserException;
}
