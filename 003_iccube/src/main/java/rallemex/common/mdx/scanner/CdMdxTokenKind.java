package rallemex.common.mdx.scanner;

public enum CdMdxTokenKind {
    WHITESPACE,
    COMMENT,
    KEYWORD,
    REGULAR_IDENTIFIER,
    DELIMITED_IDENTIFIER,
    NUMBER,
    STRING,
    /**
     * ':' (a range of members).
     */
    RANGE,
    COMMA,
    DOT,
    SEMICOLON,
    OPEN_PAREN,
    CLOSE_PAREN,
    OPEN_BRACE,
    CLOSE_BRACE,
    OPERATOR
}
