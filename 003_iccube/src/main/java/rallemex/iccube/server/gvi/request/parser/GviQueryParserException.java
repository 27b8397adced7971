/*
 * Exception of the GVI request parser package that carries only a message through CdException.
 */
package rallemex.iccube.server.gvi.request.parser;

import rallemex.common.exception.CdException;

public class GviQueryParserException extends CdException {

    private static final long serialVersionUID = 8889419575653072721L;

    public GviQueryParserException(String message) {
        super(message);
    }
}
