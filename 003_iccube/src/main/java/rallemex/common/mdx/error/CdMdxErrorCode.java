package rallemex.common.mdx.error;

import rallemex.common.exception.CdErrorCode;

import org.jetbrains.annotations.PropertyKey;

/**
 * Errors of the MDX statements (messages in the CdMdxErrorCode bundle).
 */
public class CdMdxErrorCode extends CdErrorCode {
    private static final long serialVersionUID = 2468838035473916094L;

    public static final String PREFIX = "MDX_";

    public static final CdMdxErrorCode CANCELLED = new CdMdxErrorCode(PREFIX + "CANCELLED");
    public static final CdMdxErrorCode TIMEOUT = new CdMdxErrorCode(PREFIX + "TIMEOUT");
    public static final CdMdxErrorCode PARSE_UNEXPECTED_EMPTY_STATEMENT = new CdMdxErrorCode(PREFIX + "PARSE_UNEXPECTED_EMPTY_STATEMENT");

    public static final CdMdxErrorCode SCAN_UNEXPECTED_CHARACTER = new CdMdxErrorCode(PREFIX + "SCAN_UNEXPECTED_CHARACTER");
    public static final CdMdxErrorCode SCAN_UNTERMINATED_DELIMITED_IDENTIFIER = new CdMdxErrorCode(PREFIX + "SCAN_UNTERMINATED_DELIMITED_IDENTIFIER");
    public static final CdMdxErrorCode SCAN_UNTERMINATED_STRING = new CdMdxErrorCode(PREFIX + "SCAN_UNTERMINATED_STRING");
    public static final CdMdxErrorCode SCAN_UNTERMINATED_COMMENT = new CdMdxErrorCode(PREFIX + "SCAN_UNTERMINATED_COMMENT");

    protected CdMdxErrorCode(@PropertyKey(resourceBundle = "rallemex.common.mdx.error.CdMdxErrorCode") String value) {
        super(value);
    }
}
