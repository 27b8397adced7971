package rallemex.iccube.authorization.errors;

import rallemex.iccube.exception.OlapErrorCode;

import org.jetbrains.annotations.PropertyKey;

public class OlapRoleDefinitionErrorCode extends OlapErrorCode
{
    public static final String PREFIX = "ROLES_";

    public static final OlapRoleDefinitionErrorCode UNEXPECTED_ERROR = new OlapRoleDefinitionErrorCode ( PREFIX + "UNEXPECTED_ERROR" );
    public static final OlapRoleDefinitionErrorCode QUERY_NOT_AUTHORIZED = new OlapRoleDefinitionErrorCode ( PREFIX + "QUERY_NOT_AUTHORIZED" );
    public static final OlapRoleDefinitionErrorCode APPLICATIONS_PERMISSIONS_SETUP_ERROR = new OlapRoleDefinitionErrorCode ( PREFIX + "APPLICATIONS_PERMISSIONS_SETUP_ERROR" );
    public static final OlapRoleDefinitionErrorCode APPLICATIONS_PERMISSIONS_SETUP_FATAL_ERROR = new OlapRoleDefinitionErrorCode ( PREFIX + "APPLICATIONS_PERMISSIONS_SETUP_FATAL_ERROR" );
    public static final OlapRoleDefinitionErrorCode APPLICATION_NOT_AUTHORIZED = new OlapRoleDefinitionErrorCode ( PREFIX + "APPLICATION_NOT_AUTHORIZED" );
    public static final OlapRoleDefinitionErrorCode APPLICATION_FEATURE_NOT_AUTHORIZED = new OlapRoleDefinitionErrorCode ( PREFIX + "APPLICATION_FEATURE_NOT_AUTHORIZED" );
    public static final OlapRoleDefinitionErrorCode ROLE_MISSING_NAME = new OlapRoleDefinitionErrorCode ( PREFIX + "ROLE_MISSING_NAME" );
    public static final OlapRoleDefinitionErrorCode ROLE_DUPLICATED_NAME = new OlapRoleDefinitionErrorCode ( PREFIX + "ROLE_DUPLICATED_NAME" );
    public static final OlapRoleDefinitionErrorCode ROLE_DUPLICATED_UUID = new OlapRoleDefinitionErrorCode ( PREFIX + "ROLE_DUPLICATED_UUID" );
    public static final OlapRoleDefinitionErrorCode ROLE_MISSING = new OlapRoleDefinitionErrorCode ( PREFIX + "ROLE_MISSING" );
    public static final OlapRoleDefinitionErrorCode USER_COUNT_EXCEEDED = new OlapRoleDefinitionErrorCode ( PREFIX + "USER_COUNT_EXCEEDED" );
    public static final OlapRoleDefinitionErrorCode DOCS_PERMISSIONS_ERROR = new OlapRoleDefinitionErrorCode ( PREFIX + "DOCS_PERMISSIONS_ERROR" );
    public static final OlapRoleDefinitionErrorCode DASHBOARDS_PERMISSIONS_ERROR = new OlapRoleDefinitionErrorCode ( PREFIX + "DASHBOARDS_PERMISSIONS_ERROR" );
    public static final OlapRoleDefinitionErrorCode ON_THE_FLY_ROLE_ERROR = new OlapRoleDefinitionErrorCode ( PREFIX + "ON_THE_FLY_ROLE_ERROR" );
    public static final OlapRoleDefinitionErrorCode AI_PERMISSIONS_ERROR = new OlapRoleDefinitionErrorCode ( PREFIX + "AI_PERMISSIONS_ERROR" );

    private static final long serialVersionUID = 1L;

    protected OlapRoleDefinitionErrorCode ( @PropertyKey ( resourceBundle = "rallemex.iccube.authorization.errors.OlapRoleDefinitionErrorCode" ) String value )
    {
        super ( value );
    }
}
