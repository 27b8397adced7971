/*
 * Runs the schema builder's validation over a schema definition for a UX request and turns any
 * errors into a UX validation result, or null when there are none. validate calls validateSchema,
 * which builds a validation context from the request's engine component (properties, function
 * repositories, module methods, licensing flags), a new error manager and a new connection pool.
 * doValidateSchema runs the validation and turns every failure into a thrown exception.
 * validateSchema therefore catches that one exception and reads the collected errors, and it
 * closes the pool on every exit.
 */
package rallemex.iccube.ux.builder.queries.schema;

import rallemex.iccube.builder.OlapBuilderConnectionPool;
import rallemex.iccube.builder.OlapBuilderSchemaMain;
import rallemex.iccube.builder.errors.OlapBuilderErrorException;
import rallemex.iccube.builder.errors.OlapBuilderErrorManager;
import rallemex.iccube.builder.factory.schema.IOlapBuilderSchemaDefFactory;
import rallemex.iccube.builder.model.impl.view.javasimple.OlapBuilderJavaViewCompilationContext;
import rallemex.iccube.builder.model.impl.view.javasimple.OlapBuilderJavaViewUsage;
import rallemex.iccube.builder.model.validation.OlapBuilderValidationContext;
import rallemex.iccube.configuration.component.properties.OlapProperties;
import rallemex.iccube.contextual.OlapContextualBigException;
import rallemex.iccube.contextual.OlapContextualError;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.command.builtin.OlapEngineOfflineMode;
import rallemex.iccube.olap.eval.function.OlapFunctionRepository;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.olap.schema.OlapSchemaFunctionRepository;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.utils.UxUtils;
import rallemex.iccube.ux.common.validation.UxValidationResult;

import org.jetbrains.annotations.Nullable;

public abstract class UxSchemaValidator
{
    private UxSchemaValidator() {}

    @Nullable
    public static UxValidationResult validate(UxQueryContext queryContext, IOlapBuilderSchemaDefFactory schemaDef)
    {
        UxValidationResult result = validateSchema(queryContext, schemaDef);
        // Only a result that reports errors is passed on; success and an error-free result both
        // give null, which UxValidateSchemaDefQuery treats as valid.
        if (result != null && result.hasErrors()) {
            return result;
        }
        return null;
    }

    // validate - S T A R T

    @Nullable
    private static UxValidationResult validateSchema(UxQueryContext queryContext, IOlapBuilderSchemaDefFactory schemaDef)
    {
        IcCubeServerRequestContext context = queryContext.asServerRequestContext();
        OlapBuilderErrorManager errorManager = new OlapBuilderErrorManager(false);
        OlapBuilderConnectionPool connectionPool = new OlapBuilderConnectionPool();

        OlapEngineComponent engine = context.getOlapEngineComponent();
        OlapProperties properties = engine.getProperties();
        OlapFunctionRepository functionRepository = engine.getFunctionRepository();

        // Wraps the engine's function repository; the snapshot taken from this wrapper is what the
        // validation context receives below.
        OlapSchemaFunctionRepository schemaFunctionRepository = new OlapSchemaFunctionRepository(functionRepository);

        OlapBuilderValidationContext validationContext = new OlapBuilderValidationContext(
                context.asRuntimeContext(),
                new OlapBuilderJavaViewCompilationContext(properties.getJavaViewCompilationMode(), OlapBuilderJavaViewUsage.SCHEMA_BUILDER_VALIDATE),
                false,
                OlapEngineOfflineMode.OFF,
                context.isPerspectivesLicensed(),
                context.isTablePartitioningLicensed(),
                context.isFactsPartitioningLicensed(),
                context.isJavaMdxNativesActivated(),
                properties,
                functionRepository,
                schemaFunctionRepository.createSnapshot(),
                context.getOlapEngineComponent().getModuleMethodsRepository(),
                connectionPool,
                errorManager
        );

        try {
            doValidateSchema(validationContext, schemaDef);
        } catch (OlapContextualBigException ex) {
            // The caught exception is not used for the reply; the result is built from the errors
            // collected by the manager that was given to the validation context.
            return UxUtils.setupValidationResult(queryContext, context.getBabylonService(), errorManager.getErrors());
        } finally {
            // Also runs after the return above, so the pool created for this one validation is
            // closed whether it passes or fails.
            connectionPool.close();
        }
        return null;
    }

    private static void doValidateSchema(OlapBuilderValidationContext validationContext, IOlapBuilderSchemaDefFactory schemaDef)
                throws OlapContextualBigException
    {
        OlapBuilderErrorManager errorManager = validationContext.getErrorManager();
        try {
            OlapBuilderSchemaMain.validate(validationContext, schemaDef);
            // Validation can record errors without throwing; these are raised here so that every
            // failure leaves through the same exception type.
            if (errorManager.hasErrors()) {
                throw errorManager.asException();
            }
        } catch (OlapBuilderErrorException ex) {
            // The carried error is logged and then added to the manager, so it shows up in the
            // result together with any errors recorded earlier.
            OlapLoggers.UX_REQUEST.warn("[UX] schema validation error-exception", ex);
            errorManager.addError((OlapContextualError) ex.getError());
            throw errorManager.asException();
        } catch (RuntimeException ex) {
            // Any other runtime failure becomes an error entry, so an unexpected crash is reported
            // as a validation error instead of escaping the request.
            errorManager.addException(ex);
            throw errorManager.asException();
        }
    }

}
