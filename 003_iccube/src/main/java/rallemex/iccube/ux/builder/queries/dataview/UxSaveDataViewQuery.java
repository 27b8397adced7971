/*
 * Saves a data view edited in the UI into a persistent schema, under a write lock tied to the
 * model's revision. The UI model is converted to a server view definition, and Java views are
 * compiled when their code changed. One of three paths then runs: rename and update a stored view,
 * update it in place, or resolve columns and insert a new view. A compile error returns validation
 * errors before any schema change or save.
 */
package rallemex.iccube.ux.builder.queries.dataview;

import rallemex.common.exception.CdError;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.builder.OlapBuilderSchemaMain;
import rallemex.iccube.builder.errors.OlapBuilderError;
import rallemex.iccube.builder.errors.OlapBuilderErrorCode;
import rallemex.iccube.builder.errors.OlapBuilderErrorException;
import rallemex.iccube.builder.model.def.IOlapBuilderDataViewDef;
import rallemex.iccube.builder.model.impl.view.javasimple.OlapBuilderBaseSimpleJavaDataView;
import rallemex.iccube.builder.model.impl.view.javasimple.OlapBuilderJavaViewCompilationContext;
import rallemex.iccube.builder.model.impl.view.javasimple.OlapBuilderJavaViewUsage;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderSchema;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.action.UxActionContinuation;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.model.UxModelConverter;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.utils.UxUtils;
import rallemex.iccube.ux.common.validation.UxValidationResult;

import org.jetbrains.annotations.Nullable;

public class UxSaveDataViewQuery extends UxSchemaBuilderQuery {
    private final String viewName;
    /**
     * UI model of the view. Its revision number goes to writeSchema, and its persistent flag
     * chooses between updating a stored view and inserting a new one.
     */
    private final UxModel model;

    public UxSaveDataViewQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId, String viewName, UxModel model) {
        super(meta, requestId, schemaId);
        this.viewName = viewName;
        this.model = model;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        return service.writeSchema(schemaId, model.getRevNumber(), (lock, schema) -> {
            // Set before the converter is obtained and the model converted; the predicate accepts
            // only the NAME_WRITE model type.
            queryContext.setModelTypeSetupInfo((modelType) -> "NAME_WRITE".equals(modelType));
            UxModelConverter converter = queryContext.getUxModelConverterFromUiModel(model);
            // A conversion result that is not an IOlapBuilderDataViewDef fails this cast with
            // ClassCastException.
            IOlapBuilderDataViewDef view = (IOlapBuilderDataViewDef) converter.convertToServerModel(queryContext, model);
            // Compiles before any rename, update or insert, so a failing Java view returns its
            // validation reply with nothing saved.
            UxReply error = compile(queryContext, lock, schema, viewName, view);
            if (error != null) {
                return error;
            }
            UxActionContinuation continuation;
            String operation;
            if (model.isPersistent()) {
                // A persistent model whose name differs from viewName is a rename. The stored view
                // is renamed, then updated from the converted one, and the reply navigates to the
                // use case under the new name.
                if (!viewName.equals(view.getName())) {
                    IOlapBuilderDataViewDef existingView = schema.renameDataView(lock, viewName, view.getName());
                    converter.update(existingView, view);
                    continuation = new UxActionContinuation(UxActionContinuationKind.NAVIGATE,
                            UxDataViewQueryMeta.createUseCase(queryContext, schemaId, schema.getName(), null,
                                    view.getName(), view.getHelpUrl()));
                    operation = "rename/edit view: " + viewName + " into: " + view.getName();
                } else {
                    // Same name: the stored view is updated in place. If no view of that name
                    // exists, a not-found error is returned and nothing is saved.
                    IOlapBuilderDataViewDef existingView = schema.getDataViewByName(lock, view.getName());
                    if (existingView == null) {
                        return UxReply.error(queryContext, CdError.create(UxErrorCode.BUILDER_MODEL_NOT_FOUND, "view", view.getName()));
                    }
                    converter.update(existingView, view);
                    continuation = null;
                    operation = "edit view: " + view.getName();
                }
            } else {
                // A non-persistent model is a new view; its columns are resolved best effort
                // against the schema definition before it is inserted.
                OlapBuilderSchemaMain.solveViewsColumnsBestEffortUI(false, schema.getDefinition(lock), view);
                schema.insertDataView(lock, view);
                continuation = null;
                operation = "add view: " + view.getName();
            }
            // The operation text is the save message, e.g. "rename/edit view: a into: b". The
            // continuation is null except after a rename.
            service.saveSchemaDef(queryContext.getUserName(), lock, schema, operation);
            return UxReply.actionSuccess(continuation);
        });
    }

    /**
     * Returns null when the view compiles or needs no compiling, otherwise a validation-errors
     * reply. Views that are not OlapBuilderBaseSimpleJavaDataView always return null.
     */
    public static UxReply compile(UxQueryContext queryContext, UxBuilderSchemaLock lock, UxBuilderSchema schema, @Nullable String existingViewName, IOlapBuilderDataViewDef view) {
        if (view instanceof OlapBuilderBaseSimpleJavaDataView javaView) {
            if (!needsRecompile(queryContext, lock, schema, existingViewName, javaView)) {
                return null;
            }
            try {
                // Compiling means creating the view instance with the context's compilation mode
                // and the SCHEMA_BUILDER_SAVE usage. Success is simply that no exception is
                // thrown.
                javaView.getOrCreateInstance(new OlapBuilderJavaViewCompilationContext(queryContext.getJavaViewCompilationMode(),
                        OlapBuilderJavaViewUsage.SCHEMA_BUILDER_SAVE));
                return null;
            } catch (OlapBuilderErrorException ex) {
                OlapLoggers.BUILDER.error("[java] view [" + view.getName() + "] compilation error", ex);
                OlapBuilderError error = ex.getError();
                UxValidationResult validation = UxUtils.setupValidationResult(queryContext,
                        queryContext.getOlapBabylonService(), error);
                return UxReply.validationErrors(validation);
            } catch (Exception ex) {
                OlapLoggers.BUILDER.error("[java] view [" + view.getName() + "] compilation error", ex);
                String message = extractErrorMessage(ex);
                OlapBuilderError error = new OlapBuilderError(OlapBuilderErrorCode.JAVA_VIEW_ERROR, view.getName(), message);
                UxValidationResult validation = UxUtils.setupValidationResult(queryContext,
                        queryContext.getOlapBabylonService(), error);
                return UxReply.validationErrors(validation);
            }
        }
        return null;
    }

    private static boolean needsRecompile(UxQueryContext queryContext, UxBuilderSchemaLock lock,
            UxBuilderSchema schema, @Nullable String existingViewName, OlapBuilderBaseSimpleJavaDataView view) {
        // Compares against the stored view named existingViewName, which for a rename is the old
        // name, not the new one.
        if (existingViewName != null) {
            IOlapBuilderDataViewDef existingView = schema.getDataViewByName(lock, existingViewName);
            if (existingView instanceof OlapBuilderBaseSimpleJavaDataView existingJavaView) {
                return existingJavaView.needsRecompile(view.getJavaCode());
            }
        }
        // Reached with no existing name, with no stored view of that name, or with a stored view
        // of another type; each of these compiles.
        return true;
    }

    /**
     * Falls back to the exception's simple class name when the message is null or blank: a
     * NullPointerException without a message gives "NullPointerException".
     */
    private static String extractErrorMessage(Exception ex) {
        try {
            String message = ex.getMessage();
            return CdStringUtils.isNotNullAndNotBlank(message) ? message : ex.getClass().getSimpleName();
        } catch (Exception ignored) {
            return ex.getMessage();
        }
    }
}
