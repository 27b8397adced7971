/*
 * A scheduler-definition error made of a code, serializable message parameters and an optional
 * location. Both constructors pass null as the superclass's first argument, and the shorter
 * constructor also passes a null location.
 */
package rallemex.iccube.server.scheduler.errors;

import rallemex.iccube.contextual.OlapContextualError;
import rallemex.iccube.contextual.OlapContextualErrorLocation;

import java.io.Serializable;

public class IcCubeSchedulerDefinitionError extends OlapContextualError<IcCubeSchedulerDefinitionErrorCode>
{
    private static final long serialVersionUID = 8466052064490414989L;

    public IcCubeSchedulerDefinitionError ( IcCubeSchedulerDefinitionErrorCode code, Serializable... params )
    {
        this ( null, code, params );
    }

    public IcCubeSchedulerDefinitionError ( OlapContextualErrorLocation location, IcCubeSchedulerDefinitionErrorCode code, Serializable... params )
    {
        super ( null, location, code, params );
    }
}
