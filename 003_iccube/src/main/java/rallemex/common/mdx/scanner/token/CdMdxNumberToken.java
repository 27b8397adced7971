package rallemex.common.mdx.scanner.token;

import rallemex.common.mdx.scanner.CdMdxToken;
import rallemex.common.mdx.scanner.CdMdxTokenKind;

public class CdMdxNumberToken extends CdMdxToken {

    public CdMdxNumberToken(String lexeme, int startOffset, int endOffset, int lineNumber) {
        super(CdMdxTokenKind.NUMBER, lexeme, startOffset, endOffset, lineNumber);
    }

    public double getValue() {
        return Double.parseDouble(getLexeme());
    }
}
