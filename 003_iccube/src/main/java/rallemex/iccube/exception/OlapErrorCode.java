package rallemex.iccube.exception;

import rallemex.common.exception.CdErrorCode;

/**
 * Errors of the OLAP server; sub-classes (e.g. the scheduler's) add their own codes.
 */
public class OlapErrorCode extends CdErrorCode {
    private static final long serialVersionUID = 1L;

    public static final OlapErrorCode ALERT_CUBE_UNSPECIFIED = new OlapErrorCode("OLAP_ALERT_CUBE_UNSPECIFIED");
    public static final OlapErrorCode ALERT_MISSING_CUBE = new OlapErrorCode("OLAP_ALERT_MISSING_CUBE");
    public static final OlapErrorCode DEBUGGER_SCRIPT_ERROR = new OlapErrorCode("OLAP_DEBUGGER_SCRIPT_ERROR");
    public static final OlapErrorCode MDX_DEBUG_SESSION_MISMATCH = new OlapErrorCode("OLAP_MDX_DEBUG_SESSION_MISMATCH");
    public static final OlapErrorCode MDX_SCRIPT_WITH_SELECT = new OlapErrorCode("OLAP_MDX_SCRIPT_WITH_SELECT");
    public static final OlapErrorCode SCHEMA_MISSING = new OlapErrorCode("OLAP_SCHEMA_MISSING");

    protected OlapErrorCode(String value) {
        super(value);
    }
}
