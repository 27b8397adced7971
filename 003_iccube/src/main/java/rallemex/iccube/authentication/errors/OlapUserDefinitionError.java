package rallemex.iccube.authentication.errors;

import rallemex.iccube.contextual.OlapContextualError;
import rallemex.iccube.contextual.OlapContextualErrorLocation;

import java.io.Serializable;

public class OlapUserDefinitionError extends OlapContextualError<OlapUserDefinitionErrorCode>
{
    private static final long serialVersionUID = 1L;

    public OlapUserDefinitionError ( OlapUserDefinitionErrorCode code, Serializable... params )
    {
        this ( null, code, params );
    }

    public OlapUserDefinitionError ( OlapContextualErrorLocation location, OlapUserDefinitionErrorCode code, Serializable... params )
    {
        super ( null, location, code, params );
    }
}
