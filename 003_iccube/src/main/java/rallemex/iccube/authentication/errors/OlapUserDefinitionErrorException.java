package rallemex.iccube.authentication.errors;

import rallemex.iccube.contextual.OlapContextualErrorException;

import java.io.Serializable;

public class OlapUserDefinitionErrorException extends OlapContextualErrorException
{
    private static final long serialVersionUID = 1L;

    public OlapUserDefinitionErrorException ( OlapUserDefinitionError error )
    {
        this ( null, error );
    }

    public OlapUserDefinitionErrorException ( Throwable cause, OlapUserDefinitionError error )
    {
        super ( cause, error );
    }

    public OlapUserDefinitionErrorException ( OlapUserDefinitionErrorCode code, Serializable... params )
    {
        this ( new OlapUserDefinitionError ( code, params ) );
    }

    @Override
    public OlapUserDefinitionErrorCode getErrorCode ( )
    {
        return this.getError ( ).getCode ( );
    }

    @Override
    public OlapUserDefinitionError getError ( )
    {
        return (OlapUserDefinitionError) super.getError ( );
    }
}
