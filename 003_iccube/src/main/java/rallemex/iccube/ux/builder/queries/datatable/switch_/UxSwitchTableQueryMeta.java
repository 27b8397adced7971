/*
 * Registers the switch-table query under its console query name and turns request parameters into
 * a UxSwitchTableQuery. It also builds the UI action that offers the switch. The action fixes the
 * source id to the given uuid and leaves the target empty. The target field is paired with a
 * completion action over the schema's table names, so a target can be picked.
 */
package rallemex.iccube.ux.builder.queries.datatable.switch_;

import rallemex.iccube.ux.admin.queries.completion.UxCompleteQueryMeta;
import rallemex.iccube.ux.admin.queries.completion.UxCompletionType;
import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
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

import org.jetbrains.annotations.Nullable;

public class UxSwitchTableQueryMeta extends UxSchemaBuilderQueryMeta {
    /**
     * Shared instance; createAction hands it to the action builder, so the built action refers
     * back to this query meta.
     */
    public static final UxSwitchTableQueryMeta SwitchTable = new UxSwitchTableQueryMeta();

    protected UxSwitchTableQueryMeta() {
        super(UxConsoleConstants.QueryName.SwitchTable);
    }

    @Override
    protected UxQuery doParseQuery(final UxServerRequestParams params, final UxSchemaId schemaId) throws UxQueryParserException {
        // Both ids are required parameters. Their names must equal the field names set in
        // createAction, or a submitted action would not parse.
        final String fromTableUUID = params.getExistingStringParameter("fromTableUUID");
        final String toTableUUID = params.getExistingStringParameter("toTableUUID");
        return new UxSwitchTableQuery(this, params.getRequestId(), schemaId, fromTableUUID, toTableUUID);
    }

    @Nullable
    public static UxAction createAction(final UxQueryContext context, final UxSchemaId schemaId, final String schemaName, final String tableUUID) {
        final UxBabylonService babylon = context.getUxBabylonService();
        return new UxActionBuilder(context, SwitchTable, schemaId)
            .withParams(
                new UxField(babylon, "fromTableUUID", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue(tableUUID)),
                new UxField(babylon, "toTableUUID", new UxFieldMeta(UxFieldTypes.STRING, UxCompleteQueryMeta.createAction(context, UxCompletionType.tableNames, schemaName), true, true, false, true), new UxFieldValue())
            )
            .build();
    }
}
