package rallemex.iccube.server.scheduler.validation;

import rallemex.iccube.validation.IOlapValidationEnabled;

/**
 * Base interface for scheduling elements that supports validation.
 *
 * @param <PARENT> Owner type.
 * @param <CHILD>  Child type.
 */
public interface IcCubeSchedulerDefinitionValidationEnabled<PARENT extends IcCubeSchedulerDefinitionValidationEnabled, CHILD extends IcCubeSchedulerDefinitionValidationEnabled> extends IOlapValidationEnabled<IcCubeSchedulerDefinitionValidationContext, PARENT, CHILD> {
}
