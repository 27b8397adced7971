/*
 * Returns a schema's localization definition as an editable model with a save action, and adjusts
 * the text of the download action in the reply's use case. executeQueryForPersistentSchema runs
 * inside a readSchema callback: it reads the revision number and the localization with the lock
 * that readSchema passes in, then converts both into a model. attachUseCase runs separately. It
 * looks up the SchemaLocalization use case, finds its download action by id, and sets that
 * action's synopsis. When the loaded schema reports a last-data-update time, the synopsis includes
 * that time; otherwise it uses a fixed message.
 */
package rallemex.iccube.ux.builder.queries.localization;

import rallemex.iccube.builder.model.def.IOlapBuilderLocalizationDef;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.schema.OlapSchemaInformation;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.model.UxModelReplyPayload;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.utils.UxUtils;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.Date;
import java.util.List;

public class UxSchemaLocalizationQuery extends UxSchemaBuilderQuery {

    public UxSchemaLocalizationQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId) {
        super(meta, requestId, schemaId);
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        // The revision number and the localization are both read inside the same callback, using
        // the lock that readSchema supplies, so the model is built from a single read of the
        // schema.
        return service.readSchema(schemaId, -1, (lock, schema) -> {
            int revNumber = schema.getRevNumber();

            IOlapBuilderLocalizationDef localization = schema.getLocalization(lock);

            UxModel model = queryContext.convertToUxModel(revNumber, localization);

            // The save action is bound to the same schema id, so edits made to this model are
            // posted back to this schema.
            UxAction save = UxSaveSchemaLocalizationQueryMeta.createAction(queryContext, schemaId);
            return UxReply.success(new UxModelReplyPayload(model, save));
        });
    }

    @Override
    protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
        // When no use case is found, the synopsis steps are skipped, but reply.withUseCase is
        // still called with null at the end.
        UxUseCase useCase = queryContext.getUseCase(UxBuilderUseCaseName.SchemaLocalization, schemaId);
        if (useCase != null) {
            List<UxAction> actions = useCase.getActions();
            if (actions != null) {
                UxAction download = null;
                Date timestamp = null;
                for (UxAction action : actions) {
                    // Actions are matched by comparing their id with the download query's name.
                    // The break keeps only the first match, so a later duplicate id is never
                    // touched.
                    if (action.id().equals(UxDownloadSchemaLocalizationQueryMeta.DownloadSchemaLocalization.queryName().name())) {
                        download = action;

                        String schemaName = schemaId.schemaName;
                        // If the schema name is null, or no schema information is returned,
                        // timestamp stays null and the else branch below picks the message without
                        // a time.
                        if (schemaName != null) {
                            OlapEngineRequestContext engineRequestContext = queryContext.getOlapEngineRequestContext();
                            OlapEngineComponent olapEngine = engineRequestContext.getOlapEngineComponent();

                            OlapSchemaInformation info = olapEngine.getLoadedSchemaInformation(engineRequestContext.asRuntimeContext(), schemaName);
                            if (info != null) {
                                timestamp = info.getLastDataUpdatedTime();
                            }
                        }
                        break;
                    }
                }

                if (download != null) {
                    UxBabylonService babylon = queryContext.getUxBabylonService();
                    if (timestamp != null) {
                        // Both times pass through formatTimeServer with the same translation
                        // service. The synopsis therefore shows the last data update and the
                        // current server time in one format.
                        String ts = UxUtils.formatTimeServer(babylon, timestamp);
                        String now = UxUtils.formatTimeServer(babylon, new Date());
                        download.setSynopsis(babylon.translate("downloadSchemaLocalizationWithMemberWithSchema", ts, now));
                    } else {
                        download.setSynopsis(babylon.translate("downloadSchemaLocalizationWithMemberWithoutSchema"));
                    }

                }
            }

        }
        // This runs on every path, whether the use case is null or not and whether or not a
        // download action was found.
        reply.withUseCase(useCase);
    }

}
