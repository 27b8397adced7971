/*
 * Saves a new data source built from the wizard state a client submits. The query keeps the raw
 * props, step definitions and step models as received. Only inside a schema write does it rebuild
 * the create wizard, derive the typed wizard and take the data source that wizard produces. That
 * data source is inserted, the schema definition is saved under the requesting user's name, and
 * the reply is a NAVIGATE continuation whose target depends on setupTables.
 */
package rallemex.iccube.ux.builder.queries.datasource.create;

import rallemex.iccube.builder.datasource.jdbc.OlapBuilderJdbcDataSource;
import rallemex.iccube.builder.model.def.IOlapBuilderDataSource;
import rallemex.iccube.builder.ux.meta.datasource.wizard.UxBuilderCreateDataSourceWizard;
import rallemex.iccube.builder.ux.meta.datasource.wizard.UxBuilderCreateTypedDataSourceWizard;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.queries.datasource.UxDataSourceQueryMeta;
import rallemex.iccube.ux.builder.queries.datatable.create.UxCreateDataTableQueryMeta;
import rallemex.iccube.ux.builder.queries.wizarddef.UxWizardDef;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.common.action.UxActionContinuation;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.Nullable;

public class UxSaveDataSourceWizardQuery extends UxSchemaBuilderQuery {
    /**
     * Raw request values, kept unparsed until the write runs; props may be null.
     */
    private final Object props;
    private final Object stepDefs;
    private final Object stepModels;
    /**
     * Chooses the continuation: true leads to creating a data table for the new source, and false
     * leads to the data source itself.
     */
    private final boolean setupTables;

    public UxSaveDataSourceWizardQuery(UxQueryMeta meta,
                                       OlapRequestId requestId,
                                       UxSchemaId schemaId,
                                       @Nullable Object props,
                                       Object stepDefs,
                                       Object stepModels,
                                       boolean setupTables) {
        super(meta, requestId, schemaId);
        this.props = props;
        this.stepDefs = stepDefs;
        this.stepModels = stepModels;
        this.setupTables = setupTables;
    }

    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        // This goes in the position where the validate query passes the client's active step, so
        // saving rebuilds the wizard with a fixed -1 instead of any client step.
        final int revNumber = -1;

        // Wizard parsing, insertion and saving all run inside the writeSchema callback, and
        // insertDataSource and saveSchemaDef both receive the lock it hands in.
        return service.writeSchema(schemaId, -1, (lock, schema) -> {
            UxBuilderCreateDataSourceWizard wizard = UxWizardDef.setupCreateDataSourceWizardFromJson(queryContext, props, revNumber, stepDefs, stepModels);
            UxBuilderCreateTypedDataSourceWizard typedWizard = setupCreateDataSourceTypedWizardFromUI(queryContext, wizard);

            IOlapBuilderDataSource dataSource = typedWizard.getDataSourceFromUI();
            // JDBC data sources are converted with fromUxEdition before insertion; every other
            // type is inserted as the typed wizard returned it.
            if (dataSource instanceof OlapBuilderJdbcDataSource) {
                OlapBuilderJdbcDataSource jdbcDataSource = (OlapBuilderJdbcDataSource) dataSource;
                schema.insertDataSource(lock, jdbcDataSource.fromUxEdition());
            } else {
                schema.insertDataSource(lock, dataSource);
            }
            // The save message and both continuation targets use the data source name; for
            // example, a source named "sales" is saved with the message "add datasource: sales".
            service.saveSchemaDef(queryContext.getUserName(), lock, schema, "add datasource: " + dataSource.getName());

            UxActionContinuation continuation;
            if (setupTables) {
                continuation = new UxActionContinuation(UxActionContinuationKind.NAVIGATE, UxCreateDataTableQueryMeta.createUseCaseForDataSource(queryContext, schemaId, dataSource.getName()));
            } else {
                continuation = new UxActionContinuation(UxActionContinuationKind.NAVIGATE, UxDataSourceQueryMeta.createUseCase(queryContext, schemaId, dataSource.getName(), null));
            }

            return UxReply.actionSuccess(continuation);
        });
    }

}
