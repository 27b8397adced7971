/*
 * Checks one schema script against a schema definition and turns any failure into a UX validation
 * result, or returns null when nothing is wrong. validate calls validateScript, which assembles a
 * builder validation context from the engine of the current request: its properties, function
 * repositories, license flags, a fresh connection pool and a fresh error manager. doValidateScript
 * runs the check and turns every failure, whether errors that were only recorded, a builder error
 * exception or any runtime exception, into a thrown contextual exception. validateScript catches
 * that exception and builds its result from the error manager they share, and it closes the pool
 * on every path.
 */
package rallemex.iccube.ux.builder.queries.script;

import rallemex.iccube.builder.OlapBuilderConnectionPool;
import rallemex.iccube.builder.errors.OlapBuilderErrorException;
import rallemex.iccube.builder.errors.OlapBuilderErrorManager;
import rallemex.iccube.builder.model.def.IOlapBuilderSchemaDef;
import rallemex.iccube.builder.model.def.IOlapBuilderScriptDef;
import rallemex.iccube.builder.model.impl.view.javasimple.OlapBuilderJavaViewCompilationContext;
import rallemex.iccube.builder.model.impl.view.javasimple.OlapBuilderJavaViewUsage;
import rallemex.iccube.builder.model.validation.OlapBuilderSchemaValidator;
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

public abstract class UxSchemaScriptValidator {

    /**
     * The private constructor means this abstract class cannot be instantiated or subclassed from
     * outside, so it is used only through its static methods.
     */
    private UxSchemaScriptValidator() {
    }

    @Nullable
    public static UxValidationResult validate(UxQueryContext queryContext, IOlapBuilderSchemaDef schemaDef, IOlapBuilderScriptDef script) {
        UxValidationResult result = validateScript(queryContext, schemaDef, script);
        // A result that carries no errors is dropped, so callers receive either null or a result
        // that has at least one error.
        if ((result != null) && result.hasErrors()) {
            return result;
        }

        return null;
    }

    @Nullable
    private static UxValidationResult validateScript(UxQueryContext queryContext, IOlapBuilderSchemaDef schemaDef, IOlapBuilderScriptDef script) {
        IcCubeServerRequestContext context = queryContext.asServerRequestContext();
        OlapBuilderErrorManager errorManager = new OlapBuilderErrorManager(false);

        // The pool is created for this one validation and closed in the finally block below, so it
        // never outlives the call.
        OlapBuilderConnectionPool connectionPool = new OlapBuilderConnectionPool();

        OlapEngineComponent engine = context.getOlapEngineComponent();
        OlapProperties properties = engine.getProperties();
        OlapFunctionRepository functionRepository = engine.getFunctionRepository();
        // A snapshot of this schema-level repository is passed to the context, not the repository
        // itself.
        OlapSchemaFunctionRepository schemaFunctionRepository = new OlapSchemaFunctionRepository(functionRepository);

        OlapBuilderValidationContext validationContext = new OlapBuilderValidationContext(
                context.asRuntimeContext(), new OlapBuilderJavaViewCompilationContext(properties.getJavaViewCompilationMode(), OlapBuilderJavaViewUsage.SCHEMA_BUILDER_VALIDATE),
                false, OlapEngineOfflineMode.OFF, context.isPerspectivesLicensed(), context.isTablePartitioningLicensed(),
                context.isFactsPartitioningLicensed(), context.isJavaMdxNativesActivated(), properties,
                functionRepository, schemaFunctionRepository.createSnapshot(), context.getOlapEngineComponent().getModuleMethodsRepository(),
                connectionPool, errorManager
        );

        // The schema definition is pushed as the error context before validation, so errors
        // recorded during the check are attached to it.
        errorManager.pushContext(schemaDef);
        try {
            doValidateScript(validationContext, schemaDef, script);
            // Null means the script passed, because doValidateScript always throws when any error
            // has been recorded.
            return null;
        } catch (OlapContextualBigException ex) {
            // The errors come from the same error manager that doValidateScript filled through the
            // validation context, and they are rendered with the request's translation service.
            return UxUtils.setupValidationResult(queryContext, context.getBabylonService(), errorManager.getErrors());
        } finally {
            connectionPool.close();
        }
    }

    private static void doValidateScript(OlapBuilderValidationContext validationContext, IOlapBuilderSchemaDef schemaDef, IOlapBuilderScriptDef script) throws OlapContextualBigException {
        OlapBuilderErrorManager errorManager = validationContext.getErrorManager();

        try {
            OlapBuilderSchemaValidator.validateScript(validationContext, script, schemaDef.getCubes());
            // The validator can record errors without throwing, so they are checked here and
            // raised as one exception.
            if (errorManager.hasErrors()) {
                throw errorManager.asException();
            }
        } catch (OlapBuilderErrorException ex) {
            OlapLoggers.UX_REQUEST.warn("[UX] schema script validation error-exception", ex);
            // A builder error exception is logged, and its single error is added to the manager so
            // it is reported the same way as recorded errors.
            errorManager.addError((OlapContextualError) ex.getError());
            throw errorManager.asException();
        } catch (RuntimeException ex) {
            // Any other runtime failure is recorded as an exception entry instead of escaping, so
            // the caller still gets a validation result.
            errorManager.addException(ex);
            throw errorManager.asException();
        }
    }

}
