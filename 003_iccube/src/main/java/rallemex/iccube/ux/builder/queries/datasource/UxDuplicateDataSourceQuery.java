/*
 * Copies a data source of a persistent schema under the first unused copy name, under one write
 * lock. The copy's tables are dropped, and it is inserted and saved. Unless the request came from
 * a table, the reply navigates to the new data source's use case. A blank name returns success at
 * once, and a missing source returns an error.
 */
package rallemex.iccube.ux.builder.queries.datasource;

import rallemex.common.exception.CdError;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.builder.model.def.IOlapBuilderDataSource;
import rallemex.iccube.builder.model.def.IOlapBuilderNamedDef;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.queries.datatable.browse.UxTablePage;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.action.UxActionContinuation;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.table.UxTableBrowseReply;

import jakarta.xml.bind.JAXBException;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public class UxDuplicateDataSourceQuery extends UxSchemaBuilderQuery {
    @Nullable
    private final String info;
    private final String dataSourceName;

    public UxDuplicateDataSourceQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable String info, UxSchemaId schemaId, String dataSourceName) {
        super(meta, requestId, schemaId);
        this.info = info;
        this.dataSourceName = dataSourceName;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        // A null or blank name returns success with an empty table page, without reading or
        // writing the schema.
        if (CdStringUtils.isNullOrBlank(dataSourceName)) {
            return UxReply.actionSuccess(new UxTableBrowseReply(null, new UxTablePage()));
        }

        final UxBuilderSchemaService service = queryContext.getPersistentSchemaService();

        return service.writeSchema(schemaId, -1, (lock, schema) -> {
            try {
                // The lookup runs under the write lock, so no other writer can change the schema
                // between this check and the insert below.
                @Nullable IOlapBuilderDataSource ds = schema.getDataSource(lock, dataSourceName);
                if (ds == null) {
                    return UxReply.error(queryContext, CdError.create(UxErrorCode.BUILDER_DS_DUPLICATE, dataSourceName, "data source not found"));
                }
                // find the first copy name not yet used in the schema
                String newName = dataSourceName;
                // `copyName` runs at least once, so the original name is never reused. Each pass
                // derives from the previous candidate until no data source has that name.
                do {
                    newName = IOlapBuilderNamedDef.copyName(newName);
                } while (schema.getDataSource(lock, newName) != null);

                // The copy is produced from the definition through the builder meta-information
                // repository, so the source itself is not modified.
                IOlapBuilderDataSource duplicatedDS = UxBuilderSchemaService.duplicateDefinition(
                        queryContext.getOlapEngineComponent().getBuilderMetaInformationRepository(), ds);
                duplicatedDS.setName(newName);
                // Only the data source definition is kept; its tables are removed from the copy.
                duplicatedDS.removeAllTable();
                schema.insertDataSource(lock, duplicatedDS);
                // The save message names the source data source, not the new copy name.
                service.saveSchemaDef(queryContext.getUserName(), lock, schema, "duplicate data source: " + dataSourceName);

                UxActionContinuation continuation = null;
                // Any `info` other than "table", including null, gets a navigate continuation to
                // the new data source's use case.
                if (!"table".equals(info)) {
                    continuation = new UxActionContinuation(UxActionContinuationKind.NAVIGATE,
                            UxDataSourceQueryMeta.createUseCase(queryContext, schemaId, newName, null));
                }

                return UxReply.actionSuccess(continuation);
            } catch (JAXBException | IOException ex) {
                OlapLoggers.UX_REQUEST.error("[UX] duplicate view [" + dataSourceName + "] error", ex);
                return UxReply.error(queryContext, CdError.create(UxErrorCode.BUILDER_DS_DUPLICATE, dataSourceName, ex.getMessage()));
            }
        });
    }
}
