package rallemex.common.mdx.scanner;

/**
 * A token of an MDX statement: its kind, its text and where it is ([start, end) offsets, 1-based
 * line).
 */
public class CdMdxToken {

    private final CdMdxTokenKind kind;

    private final String lexeme;

    private final int startOffset;

    private final int endOffset;

    private final int lineNumber;

    public CdMdxToken(CdMdxTokenKind kind, String lexeme, int startOffset, int endOffset, int lineNumber) {
        this.kind = kind;
        this.lexeme = lexeme;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.lineNumber = lineNumber;
    }

    public CdMdxTokenKind getKind() {
        return kind;
    }

    /**
     * The text of the token as written in the statement.
     */
    public String getLexeme() {
        return lexeme;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    /**
     * Whitespace and comments.
     */
    public boolean isInvisible() {
        return kind == CdMdxTokenKind.WHITESPACE || kind == CdMdxTokenKind.COMMENT;
    }

    @Override
    public String toString() {
        return kind + "(" + lexeme + ")@" + startOffset;
    }
}
