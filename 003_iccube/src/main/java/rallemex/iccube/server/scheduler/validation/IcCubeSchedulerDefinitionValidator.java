/*
 * Checks a whole scheduler definition, reporting every problem it finds into the validation
 * context instead of stopping at the first one. It checks the thread count, then checks that job
 * UUIDs are present and unique, and only when the context asks for job definitions does it hand
 * each job to its own validator. The static validateDefinition entry points build an error manager
 * and a context, then run the definition's validator through doValidateDefinition. That method
 * turns any collected errors, or any thrown error or runtime exception, into one thrown exception.
 */
package rallemex.iccube.server.scheduler.validation;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.contextual.OlapContextualBigException;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerDefinition;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerJobDefinition;
import rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionErrorCode;
import rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionErrorException;
import rallemex.iccube.server.scheduler.errors.IcCubeSchedulerDefinitionErrorManager;
import rallemex.iccube.ux.common.model.UxModelType;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.validation.OlapValidator;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class IcCubeSchedulerDefinitionValidator
        extends IcCubeSchedulerAbstractDefinitionValidator<IcCubeSchedulerDefinitionValidationEnabled, IcCubeSchedulerDefinition> {

    @Override
    protected void doValidate(IcCubeSchedulerDefinitionValidationContext context, @Nullable IcCubeSchedulerDefinitionValidationEnabled owner, IcCubeSchedulerDefinition me) {
        int threadCount = me.getThreadCount();
        // Only -1 or a positive count passes: for example -1 and 4 are accepted, while 0 and -5
        // each add THREAD_COUNT_INVALID with the bad value.
        if (threadCount < -1 || threadCount == 0) {
            context.addError(IcCubeSchedulerDefinitionErrorCode.THREAD_COUNT_INVALID, new Serializable[]{threadCount});
        }
        // The UUID check runs even when job definitions are skipped, so blank or duplicate UUIDs
        // are still reported in that mode.
        validateUniqueChildrenUuid(context, me, me.getJobs());
        if (context.isWithJobDefinitions()) {
            validateChildren(context, me, me.getJobs());
        }
    }

    /**
     * A null list is accepted silently. A blank UUID adds UUID_MISSING and is never added to the
     * set. The first copy of a UUID is kept and each later copy is reported, so jobs "a", "a", "a"
     * give two UUID_DUPLICATED errors.
     */
    protected void validateUniqueChildrenUuid(IcCubeSchedulerDefinitionValidationContext context, IcCubeSchedulerDefinition parent, @Nullable List<IcCubeSchedulerJobDefinition> children) {
        if (children != null) {
            Set<String> uuids = new HashSet<>();
            for (IcCubeSchedulerJobDefinition child : children) {
                String uuid = child.getUuid();
                if (CdStringUtils.isNullOrBlank(uuid)) {
                    context.addError(IcCubeSchedulerDefinitionErrorCode.UUID_MISSING, new Serializable[0]);
                } else if (uuids.contains(uuid)) {
                    context.addError(IcCubeSchedulerDefinitionErrorCode.UUID_DUPLICATED, new Serializable[]{uuid});
                } else {
                    uuids.add(uuid);
                }
            }
        }
    }

    /**
     * This overload builds the context with the given service and model type. The other overload
     * builds it from only the error manager and the flag.
     */
    public static void validateDefinition(UxBabylonService babylon, UxModelType type, @Nullable IcCubeSchedulerDefinitionValidationEnabled parent, IcCubeSchedulerDefinitionValidationEnabled definition, boolean withJobDefinitions) throws OlapContextualBigException {
        IcCubeSchedulerDefinitionErrorManager errors = new IcCubeSchedulerDefinitionErrorManager(false);
        IcCubeSchedulerDefinitionValidationContext context = new IcCubeSchedulerDefinitionValidationContext(babylon, type, errors, withJobDefinitions);
        doValidateDefinition(context, parent, definition);
    }

    public static void validateDefinition(@Nullable IcCubeSchedulerDefinitionValidationEnabled parent, IcCubeSchedulerDefinitionValidationEnabled definition, boolean withJobDefinitions) throws OlapContextualBigException {
        IcCubeSchedulerDefinitionErrorManager errors = new IcCubeSchedulerDefinitionErrorManager(false);
        IcCubeSchedulerDefinitionValidationContext context = new IcCubeSchedulerDefinitionValidationContext(errors, withJobDefinitions);
        doValidateDefinition(context, parent, definition);
    }

    /**
     * The validator records problems in the context's error manager, and errors found this way
     * only throw after validation has fully run. A thrown definition error is logged and added to
     * the errors already collected before rethrowing. Any other runtime exception is stored as an
     * exception entry, so the caller always gets the same exception type.
     */
    private static void doValidateDefinition(IcCubeSchedulerDefinitionValidationContext validationContext, @Nullable IcCubeSchedulerDefinitionValidationEnabled parent, IcCubeSchedulerDefinitionValidationEnabled definition) throws OlapContextualBigException {
        IcCubeSchedulerDefinitionErrorManager errorManager = validationContext.getErrorManager();
        try {
            OlapValidator validator = definition.getValidator();
            validator.validate(validationContext, parent, definition);
            if (errorManager.hasErrors()) {
                throw errorManager.asException();
            }
        } catch (IcCubeSchedulerDefinitionErrorException ex) {
            OlapLoggers.SCHEDULER.warn("Scheduler : validation error-exception", ex);
            errorManager.addError(ex.getError());
            throw errorManager.asException();
        } catch (RuntimeException ex) {
            errorManager.addException(ex);
            throw errorManager.asException();
        }
    }
}
