package rallemex.common.mdx.scanner.token;

import rallemex.common.mdx.scanner.CdMdxToken;
import rallemex.common.mdx.scanner.CdMdxTokenKind;

/**
 * An identifier written without brackets.
 */
public class CdMdxRegularIdentifierToken extends CdMdxToken {

    public CdMdxRegularIdentifierToken(String lexeme, int startOffset, int endOffset, int lineNumber) {
        super(CdMdxTokenKind.REGULAR_IDENTIFIER, lexeme, startOffset, endOffset, lineNumber);
    }

    public String getIdentifier() {
        return getLexeme();
    }
}
