package rallemex.common.mdx.scanner.token;

import rallemex.common.mdx.scanner.CdMdxToken;
import rallemex.common.mdx.scanner.CdMdxTokenKind;

import java.util.Locale;

public class CdMdxKeywordToken extends CdMdxToken {

    public CdMdxKeywordToken(String lexeme, int startOffset, int endOffset, int lineNumber) {
        super(CdMdxTokenKind.KEYWORD, lexeme, startOffset, endOffset, lineNumber);
    }

    /**
     * The keyword in upper case.
     */
    public String getKeyword() {
        return getLexeme().toUpperCase(Locale.ENGLISH);
    }
}
