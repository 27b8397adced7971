/*
 * Common base of the scheduler trigger definitions, typed by the subclass as MODEL. Each subclass
 * supplies isUnbounded, a log string and a copy, and takes part in validation and empty-model
 * setup through the two interfaces.
 */
package rallemex.iccube.server.scheduler.definition.trigger;

import rallemex.common.bean.IEmptyable;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerJobDefinition;
import rallemex.iccube.server.scheduler.validation.IcCubeSchedulerDefinitionValidationEnabled;

public abstract class IcCubeSchedulerTriggerDefinition<MODEL extends IcCubeSchedulerTriggerDefinition> implements IcCubeSchedulerDefinitionValidationEnabled<IcCubeSchedulerJobDefinition, MODEL>, IEmptyable<MODEL>
{
    /**
     * Defaults to false; neither trigger shown overrides it.
     */
    public boolean isContinuous ( )
    {
        return false;
    }

    public abstract boolean isUnbounded ( );

    public abstract String getInfoForLogging ( );

    public abstract IcCubeSchedulerTriggerDefinition duplicate ( );
}
