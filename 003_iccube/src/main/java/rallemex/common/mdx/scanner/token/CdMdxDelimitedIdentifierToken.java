package rallemex.common.mdx.scanner.token;

import rallemex.common.mdx.scanner.CdMdxToken;
import rallemex.common.mdx.scanner.CdMdxTokenKind;

/**
 * An identifier written within brackets (e.g. "[Sales]]2024]" for the identifier "Sales]2024").
 */
public class CdMdxDelimitedIdentifierToken extends CdMdxToken {

    private final String identifier;

    public CdMdxDelimitedIdentifierToken(String lexeme, String identifier, int startOffset, int endOffset, int lineNumber) {
        super(CdMdxTokenKind.DELIMITED_IDENTIFIER, lexeme, startOffset, endOffset, lineNumber);
        this.identifier = identifier;
    }

    /**
     * The identifier without brackets, "]]" unescaped.
     */
    public String getIdentifier() {
        return identifier;
    }
}
