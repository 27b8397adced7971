/*
 * An exception that wraps a single IcCubeSchedulerDefinitionError and may also hold a cause. The
 * constructors that take a code and parameters first build the error through asError and then pass
 * it on. getError and getErrorCode narrow the superclass results to the scheduler types.
 */
package rallemex.iccube.server.scheduler.errors;

import rallemex.iccube.contextual.OlapContextualErrorException;

import java.io.Serializable;

public class IcCubeSchedulerDefinitionErrorException extends OlapContextualErrorException
{
    private static final long serialVersionUID = 6693186255647340669L;

    public IcCubeSchedulerDefinitionErrorException ( IcCubeSchedulerDefinitionError error )
    {
        this ( null, error );
    }

    public IcCubeSchedulerDefinitionErrorException ( Throwable cause, IcCubeSchedulerDefinitionError error )
    {
        super ( cause, error );
    }

    public IcCubeSchedulerDefinitionErrorException ( Throwable cause, IcCubeSchedulerDefinitionErrorCode code, Serializable... params )
    {
        super ( cause, asError ( code, params ) );
    }

    public IcCubeSchedulerDefinitionErrorException ( IcCubeSchedulerDefinitionErrorCode code, Serializable... params )
    {
        this ( asError ( code, params ) );
    }

    /**
     * This is static because it runs inside constructor arguments, before the instance exists.
     */
    private static IcCubeSchedulerDefinitionError asError ( IcCubeSchedulerDefinitionErrorCode code, Serializable... params )
    {
        return new IcCubeSchedulerDefinitionError ( code, params );
    }

    @Override
    public IcCubeSchedulerDefinitionErrorCode getErrorCode ( )
    {
        return this.getError ( ).getCode ( );
    }

    @Override
    public IcCubeSchedulerDefinitionError getError ( )
    {
        // The cast relies on every constructor here passing only IcCubeSchedulerDefinitionError
        // values to the superclass.
        return (IcCubeSchedulerDefinitionError) super.getError ( );
    }
}
