package rallemex.iccube.authorization.errors;

import rallemex.iccube.contextual.OlapContextualErrorException;

import java.io.Serializable;

public class OlapRoleDefinitionErrorException extends OlapContextualErrorException
{
    private static final long serialVersionUID = 1L;

    public OlapRoleDefinitionErrorException ( OlapRoleDefinitionError error )
    {
        this ( null, error );
    }

    public OlapRoleDefinitionErrorException ( Throwable cause, OlapRoleDefinitionError error )
    {
        super ( cause, error );
    }

    public OlapRoleDefinitionErrorException ( OlapRoleDefinitionErrorCode code, Serializable... params )
    {
        this ( new OlapRoleDefinitionError ( code, params ) );
    }

    @Override
    public OlapRoleDefinitionErrorCode getErrorCode ( )
    {
        return this.getError ( ).getCode ( );
    }

    @Override
    public OlapRoleDefinitionError getError ( )
    {
        return (OlapRoleDefinitionError) super.getError ( );
    }
}
