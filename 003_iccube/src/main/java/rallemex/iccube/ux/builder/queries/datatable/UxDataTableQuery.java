/*
 * Loads one data table of a persistent builder schema and returns it as an editable model,
 * together with a save action and a list of the places where the table is used. Execution reads
 * the schema under a lock: it finds the table by path name, records schemaName and uuid, converts
 * the table to a UxModel, and attaches its usages as use cases. attachUseCase later reads the
 * schemaName and uuid fields, so the use case carries them only if execution reached those
 * assignments.
 */
package rallemex.iccube.ux.builder.queries.datatable;

import rallemex.common.exception.CdError;
import rallemex.iccube.builder.model.def.IOlapBuilderUsedByDef;
import rallemex.iccube.builder.model.def.IOlapBuilderUsedByKind;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaUsageHelper;
import rallemex.iccube.ux.builder.model.UxBuilderTablePathName;
import rallemex.iccube.ux.builder.model.UxBuilderTableReference;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.model.UxModelEditorMode;
import rallemex.iccube.ux.common.model.UxModelReplyPayload;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxDataTableQuery extends UxSchemaBuilderQuery {
    private final UxBuilderTablePathName tableName;
    /**
     * Null until execution; createUseCase then falls back to the schema name taken from the schema
     * id.
     */
    @Nullable
    private String schemaName;
    /**
     * Stays null when the table is not found, and createUseCase then leaves out the switch-table
     * action.
     */
    @Nullable
    private String uuid;

    public UxDataTableQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId, UxBuilderTablePathName tableName) {
        super(meta, requestId, schemaId);
        this.tableName = tableName;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        return service.readSchema(schemaId, -1, (lock, schema) -> {
            // Recorded before the lookup, so attachUseCase has a schema name even when the table
            // is missing.
            schemaName = schema.getName();
            UxBuilderTableReference table = schema.getDataTable(lock, tableName);
            if (table == null) {
                // A missing table gives an error reply built from the table's error info, and uuid
                // is left unset.
                return UxReply.error(queryContext, CdError.create(UxErrorCode.BUILDER_MODEL_NOT_FOUND, "table", tableName.asErrorInfo()));
            }
            uuid = table.getTableId();
            setModelTypesSetupInfoForDataTable(queryContext, lock, schema, true);
            int revNumber = schema.getRevNumber();
            UxModel model = queryContext.convertToUxModel(revNumber, lock, schema, table.table, true);
            // Usages are computed over all tables for the list holding only this table, then
            // picked out for it; the result may be empty, and attachUsedByInformation handles
            // that.
            List<IOlapBuilderUsedByDef> usages = UxBuilderSchemaUsageHelper.getUsageAllTables(lock, schema, List.of(table)).getUsedBy(table);
            attachUsedByInformation(queryContext, schemaId, model, usages);
            UxAction save = UxSaveDataTableQueryMeta.createAction(queryContext, schemaId, schema.getName(), table.getTableId(), tableName);
            // The model is opened in EDIT mode with a save action bound to the schema name, the
            // table id and the path name.
            return UxReply.success(new UxModelReplyPayload(model, UxModelEditorMode.EDIT, save));
        });
    }

    public static void attachUsedByInformation(UxQueryContext queryContext, UxSchemaId schemaId, UxModel model, List<IOlapBuilderUsedByDef> usages) {
        // If usages are null or empty, the model is left unchanged.
        if (usages != null && !usages.isEmpty()) {
            UxBabylonService babylon = queryContext.getUxBabylonService();
            List<UxUseCase> usedBy = new ArrayList<>();
            for (IOlapBuilderUsedByDef usage: usages) {
                // Usages for which no use case can be built are dropped without error.
                UxUseCase useCase = UxDataTablesQuery.createUsedByUseCase(queryContext, schemaId, usage);
                if (useCase != null) {
                    IOlapBuilderUsedByKind type = usage.getUsedByTag();
                    // Colors and localization usages are captioned with their translated kind
                    // only. Other kinds add the usage name, for example translate(kind) + " : " +
                    // name.
                    useCase.setCaption(type == IOlapBuilderUsedByKind.colors || type == IOlapBuilderUsedByKind.localization
                        ? babylon.translate(type.name())
                        : babylon.translate(type.name()) + " : " + usage.getName());
                    usedBy.add(useCase);
                }
            }
            // The used-by section is set only if at least one use case was kept, so the model
            // never gets an empty list.
            if (!usedBy.isEmpty()) {
                model.setUsedBy(babylon.translate("usedByEx"), usedBy);
            }
        }
    }

    @Override
    protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
        // Reads the fields set during execution; both can still be null here, and createUseCase
        // handles that.
        reply.withUseCase(UxDataTableQueryMeta.createUseCase(queryContext, schemaId, schemaName, uuid, tableName));
    }
}
