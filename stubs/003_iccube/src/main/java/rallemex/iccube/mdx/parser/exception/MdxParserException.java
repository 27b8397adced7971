// Stand-in for the OLAP engine's MdxParserException: the engine is not part of this build.
package rallemex.iccube.mdx.parser.exception;

import rallemex.common.exception.CdException;

/**
 * An MDX text that could not be parsed (or, in this build, the MDX parser is not available).
 */
public class MdxParserException extends CdException {

    private static final long serialVersionUID = 1L;

    public MdxParserException(final String message) {
        super(message);
    }
}
