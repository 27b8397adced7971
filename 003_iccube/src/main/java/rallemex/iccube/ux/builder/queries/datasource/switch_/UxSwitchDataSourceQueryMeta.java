/*
 * Defines the switch-data-source query: it parses request parameters into a
 * UxSwitchDataSourceQuery and builds the UI action that offers the switch. createAction first
 * calls addMatchingDS, which reads the schema and reports every other data source of the same
 * concrete class. It builds an action only if at least one such source exists; the action has a
 * prefilled fromDataSource field and a toDataSource field whose values are suggested by a
 * completion action. If there is no candidate, or the read fails, it returns null.
 */
package rallemex.iccube.ux.builder.queries.datasource.switch_;

import rallemex.iccube.builder.model.def.IOlapBuilderDataSource;
import rallemex.iccube.ux.admin.queries.completion.UxCompleteQueryMeta;
import rallemex.iccube.ux.admin.queries.completion.UxCompletionType;
import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.lang3.mutable.MutableBoolean;
import org.jetbrains.annotations.Nullable;

public class UxSwitchDataSourceQueryMeta extends UxSchemaBuilderQueryMeta {
    /**
     * Shared instance that createAction passes to the action builder as the query meta.
     */
    public static final UxSwitchDataSourceQueryMeta SwitchDataSource = new UxSwitchDataSourceQueryMeta();

    protected UxSwitchDataSourceQueryMeta() {
        super(UxConsoleConstants.QueryName.SwitchDataSource);
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        // Both names are required here, but they are not resolved yet; the query resolves them
        // against the schema at execution.
        String fromDataSourceId = params.getExistingStringParameter("fromDataSource");
        String toDataSourceId = params.getExistingStringParameter("toDataSource");
        return new UxSwitchDataSourceQuery(this, params.getRequestId(), schemaId, fromDataSourceId, toDataSourceId);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId, String dataSourceName) {
        UxBabylonService babylon = context.getUxBabylonService();
        // A mutable holder is needed because the consumer lambda cannot assign a local variable;
        // it only records whether any candidate was found.
        MutableBoolean hasAction = new MutableBoolean();

        try {
            addMatchingDS(context.getPersistentSchemaService(), schemaId, dataSourceName, ds -> hasAction.setValue(true));
        } catch (UxBuilderSchemaServiceException e) {
            return null;
        }

        if (!hasAction.booleanValue()) {
            return null;
        }

        // fromDataSource is prefilled with dataSourceName; toDataSource starts empty and gets
        // suggestions keyed by the schema name and the source data source.
        return new UxActionBuilder(context, SwitchDataSource, schemaId)
            .withParams(new UxField(babylon, "fromDataSource", new UxFieldMeta(UxFieldTypes.STRING, false, true, true), new UxFieldValue(dataSourceName)),
                new UxField(babylon, "toDataSource", new UxFieldMeta(UxFieldTypes.STRING, UxCompleteQueryMeta.createAction(context,
                    UxCompletionType.dataTypedSourceNames, schemaId.schemaName, dataSourceName), true, true,false, true), new UxFieldValue()))
            .build();
    }

    public static void addMatchingDS(UxBuilderSchemaService service, UxSchemaId schemaId, String dataSourceName, Consumer<IOlapBuilderDataSource> onMatchingDS) throws UxBuilderSchemaServiceException {
        service.readSchema(schemaId, -1, (lock, schema) -> {
            // A null name leaves ds null, so the loop below matches nothing and onMatchingDS is
            // never called.
            IOlapBuilderDataSource ds = dataSourceName == null ? null: schema.getExistingDataSource(lock, dataSourceName);
            List<IOlapBuilderDataSource> names = schema.getDataSources(lock);

            for (IOlapBuilderDataSource name : names) {
                // A candidate must be a different instance with exactly the same runtime class as
                // ds, so subclasses do not match. For example, with sources A and B of one class
                // and C of another, a request for A reports only B.
                if (ds != null && name != ds && name.getClass() == ds.getClass()) {
                    onMatchingDS.accept(name);
                }
            }
            // addMatchingDS discards the result of readSchema; matches are delivered only through
            // onMatchingDS.
            return true;
        });
    }
}
