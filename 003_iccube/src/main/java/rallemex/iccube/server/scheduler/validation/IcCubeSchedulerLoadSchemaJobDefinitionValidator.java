/*
 * Checks a load-schema job: it runs the shared job checks (UUID, description, trigger) first, then
 * requires a non-blank schema factory file name.
 */
package rallemex.iccube.server.scheduler.validation;

import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerDefinition;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerLoadSchemaJobDefinition;

import org.jetbrains.annotations.Nullable;

public class IcCubeSchedulerLoadSchemaJobDefinitionValidator extends IcCubeSchedulerJobDefinitionValidator<IcCubeSchedulerLoadSchemaJobDefinition> {

    @Override
    protected void doValidate(IcCubeSchedulerDefinitionValidationContext context, @Nullable IcCubeSchedulerDefinition owner, IcCubeSchedulerLoadSchemaJobDefinition me) {
        super.doValidate(context, owner, me);
        // This runs after super, so a job with a blank description and a blank factory name
        // reports both errors.
        validateNotBlankField(context, IcCubeSchedulerLoadSchemaJobDefinition.SCHEMA_FACTORY, me.getSchemaFactoryFileName());
    }
}
