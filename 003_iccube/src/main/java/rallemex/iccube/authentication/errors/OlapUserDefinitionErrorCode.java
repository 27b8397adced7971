package rallemex.iccube.authentication.errors;

import rallemex.iccube.exception.OlapErrorCode;

import org.jetbrains.annotations.PropertyKey;

public class OlapUserDefinitionErrorCode extends OlapErrorCode
{
    public static final String PREFIX = "USERS_";

    public static final OlapUserDefinitionErrorCode UNEXPECTED_ERROR = new OlapUserDefinitionErrorCode ( PREFIX + "UNEXPECTED_ERROR" );
    public static final OlapUserDefinitionErrorCode AUTHENTICATION_SERVICE_SETUP_ERROR = new OlapUserDefinitionErrorCode ( PREFIX + "AUTHENTICATION_SERVICE_SETUP_ERROR" );
    public static final OlapUserDefinitionErrorCode AUTHENTICATION_SERVICE_SETUP_FATAL_ERROR = new OlapUserDefinitionErrorCode ( PREFIX + "AUTHENTICATION_SERVICE_SETUP_FATAL_ERROR" );

    private static final long serialVersionUID = 1L;

    protected OlapUserDefinitionErrorCode ( @PropertyKey ( resourceBundle = "rallemex.iccube.authentication.errors.OlapUserDefinitionErrorCode" ) String value )
    {
        super ( value );
    }
}
