package rallemex.iccube.authorization.errors;

import rallemex.iccube.contextual.OlapContextualError;
import rallemex.iccube.contextual.OlapContextualErrorLocation;

import java.io.Serializable;

public class OlapRoleDefinitionError extends OlapContextualError<OlapRoleDefinitionErrorCode>
{
    private static final long serialVersionUID = 1L;

    public OlapRoleDefinitionError ( OlapRoleDefinitionErrorCode code, Serializable... params )
    {
        this ( null, code, params );
    }

    public OlapRoleDefinitionError ( OlapContextualErrorLocation location, OlapRoleDefinitionErrorCode code, Serializable... params )
    {
        super ( null, location, code, params );
    }
}
