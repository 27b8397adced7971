/*
 * Error manager for scheduler definitions. It gives its superclass the label "scheduler
 * definitions" and the three factories it calls, so the errors and exceptions it creates are the
 * scheduler types. The stopOnError flag and the optional context are passed through unchanged.
 */
package rallemex.iccube.server.scheduler.errors;

import rallemex.iccube.contextual.IOlapContextual;
import rallemex.iccube.contextual.OlapContextualErrorManager;

import java.io.Serializable;

public class IcCubeSchedulerDefinitionErrorManager extends OlapContextualErrorManager<IcCubeSchedulerDefinitionErrorCode, IcCubeSchedulerDefinitionError>
{
    private static final String NAME = "scheduler definitions";

    public IcCubeSchedulerDefinitionErrorManager ( )
    {
        super ( NAME );
    }

    public IcCubeSchedulerDefinitionErrorManager ( boolean stopOnError )
    {
        super ( NAME, stopOnError );
    }

    public IcCubeSchedulerDefinitionErrorManager ( Iterable<IOlapContextual> context, boolean stopOnError )
    {
        super ( NAME, context, stopOnError );
    }

    @Override
    protected IcCubeSchedulerDefinitionErrorException createErrorException ( IcCubeSchedulerDefinitionError error )
    {
        return new IcCubeSchedulerDefinitionErrorException ( error );
    }

    @Override
    protected IcCubeSchedulerDefinitionError createError ( IcCubeSchedulerDefinitionErrorCode errorCode, Serializable... params )
    {
        return new IcCubeSchedulerDefinitionError ( errorCode, params );
    }

    @Override
    protected IcCubeSchedulerDefinitionError createUnexpectedError ( RuntimeException exception )
    {
        // A RuntimeException becomes an UNEXPECTED_ERROR error whose only parameter is the
        // exception itself. This compiles because every Throwable is Serializable.
        return new IcCubeSchedulerDefinitionError ( IcCubeSchedulerDefinitionErrorCode.UNEXPECTED_ERROR, exception );
    }
}
