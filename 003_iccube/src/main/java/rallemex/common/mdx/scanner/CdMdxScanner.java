package rallemex.common.mdx.scanner;

import rallemex.common.mdx.error.CdMdxErrorCode;
import rallemex.common.mdx.scanner.exception.CdMdxScannerException;
import rallemex.common.mdx.scanner.token.CdMdxDelimitedIdentifierToken;
import rallemex.common.mdx.scanner.token.CdMdxKeywordToken;
import rallemex.common.mdx.scanner.token.CdMdxNumberToken;
import rallemex.common.mdx.scanner.token.CdMdxRegularIdentifierToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Splits an MDX statement into tokens (whitespace and comments included): identifiers (regular,
 * or within brackets with "]]" for ']'), keywords, numbers, strings ('...' or "..." with the quote
 * doubled), comments (--, // to the end of the line, and block comments) and symbols.
 */
public class CdMdxScanner {

    private static final Set<String> KEYWORDS = Set.of(
            "AND", "AS", "ASC", "AXIS", "BASC", "BDESC", "BY", "CASE", "CELL", "CHAPTERS", "COLUMNS", "CREATE", "DESC",
            "DIMENSION", "DRILLTHROUGH", "ELSE", "EMPTY", "END", "FROM", "IN", "IS", "MEMBER", "NON", "NOT", "NULL",
            "ON", "OR", "PAGES", "PROPERTIES", "RETURN", "ROWS", "SECTIONS", "SELECT", "SESSION", "SET", "THEN",
            "WHEN", "WHERE", "WITH", "XOR", "FUNCTION", "CONST", "CUBE", "DROP", "STATIC", "DYNAMIC");

    public CdMdxScanner() {
    }

    public List<CdMdxToken> scan(String mdx, String mdxHash) throws CdMdxScannerException {
        final List<CdMdxToken> tokens = new ArrayList<>();
        final int len = mdx.length();
        int pos = 0;
        int line = 1;
        while (pos < len) {
            final int start = pos;
            final int startLine = line;
            final char c = mdx.charAt(pos);

            if (Character.isWhitespace(c)) {
                while (pos < len && Character.isWhitespace(mdx.charAt(pos))) {
                    if (mdx.charAt(pos) == '\n') line++;
                    pos++;
                }
                tokens.add(new CdMdxToken(CdMdxTokenKind.WHITESPACE, mdx.substring(start, pos), start, pos, startLine));
            }
            else if ((c == '-' && next(mdx, pos) == '-') || (c == '/' && next(mdx, pos) == '/')) {
                while (pos < len && mdx.charAt(pos) != '\n') pos++;
                tokens.add(new CdMdxToken(CdMdxTokenKind.COMMENT, mdx.substring(start, pos), start, pos, startLine));
            }
            else if (c == '/' && next(mdx, pos) == '*') {
                final int end = mdx.indexOf("*/", pos + 2);
                if (end == -1) {
                    throw error(mdxHash, start, len, startLine, CdMdxErrorCode.SCAN_UNTERMINATED_COMMENT);
                }
                pos = end + 2;
                line += count(mdx, start, pos);
                tokens.add(new CdMdxToken(CdMdxTokenKind.COMMENT, mdx.substring(start, pos), start, pos, startLine));
            }
            else if (c == '[') {
                final StringBuilder identifier = new StringBuilder();
                pos++;
                while (true) {
                    if (pos >= len) {
                        throw error(mdxHash, start, len, startLine, CdMdxErrorCode.SCAN_UNTERMINATED_DELIMITED_IDENTIFIER);
                    }
                    final char ch = mdx.charAt(pos);
                    if (ch == ']') {
                        if (next(mdx, pos) == ']') {
                            identifier.append(']');
                            pos += 2;
                            continue;
                        }
                        pos++;
                        break;
                    }
                    if (ch == '\n') line++;
                    identifier.append(ch);
                    pos++;
                }
                tokens.add(new CdMdxDelimitedIdentifierToken(mdx.substring(start, pos), identifier.toString(), start, pos, startLine));
            }
            else if (c == '\'' || c == '"') {
                pos++;
                while (true) {
                    if (pos >= len) {
                        throw error(mdxHash, start, len, startLine, CdMdxErrorCode.SCAN_UNTERMINATED_STRING);
                    }
                    final char ch = mdx.charAt(pos);
                    if (ch == c) {
                        if (next(mdx, pos) == c) {
                            pos += 2;
                            continue;
                        }
                        pos++;
                        break;
                    }
                    if (ch == '\n') line++;
                    pos++;
                }
                tokens.add(new CdMdxToken(CdMdxTokenKind.STRING, mdx.substring(start, pos), start, pos, startLine));
            }
            else if (Character.isDigit(c) || (c == '.' && Character.isDigit(next(mdx, pos)))) {
                while (pos < len && Character.isDigit(mdx.charAt(pos))) pos++;
                if (pos < len && mdx.charAt(pos) == '.' && Character.isDigit(next(mdx, pos))) {
                    pos++;
                    while (pos < len && Character.isDigit(mdx.charAt(pos))) pos++;
                }
                if (pos < len && (mdx.charAt(pos) == 'e' || mdx.charAt(pos) == 'E')) {
                    int exp = pos + 1;
                    if (exp < len && (mdx.charAt(exp) == '+' || mdx.charAt(exp) == '-')) exp++;
                    if (exp < len && Character.isDigit(mdx.charAt(exp))) {
                        pos = exp;
                        while (pos < len && Character.isDigit(mdx.charAt(pos))) pos++;
                    }
                }
                tokens.add(new CdMdxNumberToken(mdx.substring(start, pos), start, pos, startLine));
            }
            else if (Character.isLetter(c) || c == '_' || c == '$') {
                while (pos < len && (Character.isLetterOrDigit(mdx.charAt(pos)) || mdx.charAt(pos) == '_' || mdx.charAt(pos) == '$')) pos++;
                final String lexeme = mdx.substring(start, pos);
                if (KEYWORDS.contains(lexeme.toUpperCase(Locale.ENGLISH))) {
                    tokens.add(new CdMdxKeywordToken(lexeme, start, pos, startLine));
                }
                else {
                    tokens.add(new CdMdxRegularIdentifierToken(lexeme, start, pos, startLine));
                }
            }
            else {
                final CdMdxTokenKind kind;
                int length = 1;
                switch (c) {
                    case ':' -> kind = CdMdxTokenKind.RANGE;
                    case ',' -> kind = CdMdxTokenKind.COMMA;
                    case '.' -> kind = CdMdxTokenKind.DOT;
                    case ';' -> kind = CdMdxTokenKind.SEMICOLON;
                    case '(' -> kind = CdMdxTokenKind.OPEN_PAREN;
                    case ')' -> kind = CdMdxTokenKind.CLOSE_PAREN;
                    case '{' -> kind = CdMdxTokenKind.OPEN_BRACE;
                    case '}' -> kind = CdMdxTokenKind.CLOSE_BRACE;
                    case '<' -> {
                        kind = CdMdxTokenKind.OPERATOR;
                        if (next(mdx, pos) == '=' || next(mdx, pos) == '>') length = 2;
                    }
                    case '>' -> {
                        kind = CdMdxTokenKind.OPERATOR;
                        if (next(mdx, pos) == '=') length = 2;
                    }
                    case '|' -> {
                        kind = CdMdxTokenKind.OPERATOR;
                        if (next(mdx, pos) == '|') length = 2;
                    }
                    case '+', '-', '*', '/', '=', '&', '^', '!', '%', '@', '?' -> kind = CdMdxTokenKind.OPERATOR;
                    default -> throw error(mdxHash, start, start + 1, startLine, CdMdxErrorCode.SCAN_UNEXPECTED_CHARACTER, String.valueOf(c));
                }
                pos += length;
                tokens.add(new CdMdxToken(kind, mdx.substring(start, pos), start, pos, startLine));
            }
        }
        return tokens;
    }

    private static char next(String mdx, int pos) {
        return pos + 1 < mdx.length() ? mdx.charAt(pos + 1) : '\0';
    }

    private static int count(String mdx, int from, int to) {
        int lines = 0;
        for (int ii = from; ii < to; ii++) {
            if (mdx.charAt(ii) == '\n') lines++;
        }
        return lines;
    }

    private static CdMdxScannerException error(String mdxHash, int from, int to, int line, CdMdxErrorCode code, String... params) {
        final CdMdxTokenLocationRange location = new CdMdxTokenLocationRange(mdxHash, from, to, line);
        final java.io.Serializable[] args = new java.io.Serializable[params.length + 1];
        args[0] = line;
        System.arraycopy(params, 0, args, 1, params.length);
        return new CdMdxScannerException(location, code, args);
    }
}
