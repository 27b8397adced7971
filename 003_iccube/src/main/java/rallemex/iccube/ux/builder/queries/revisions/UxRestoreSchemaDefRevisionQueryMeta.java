/*
 * Describes the restore query for a schema revision. One shared instance parses revFileName into a
 * UxRestoreSchemaDefRevisionQuery and builds the action offered for a revision. Unlike the
 * bookmark and download actions, this one is public and is set up with ok/cancel and a placement
 * value.
 */
package rallemex.iccube.ux.builder.queries.revisions;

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

public class UxRestoreSchemaDefRevisionQueryMeta extends UxSchemaBuilderQueryMeta {

    public static final UxRestoreSchemaDefRevisionQueryMeta RestoreSchemaDefRevision = new UxRestoreSchemaDefRevisionQueryMeta();

    protected UxRestoreSchemaDefRevisionQueryMeta() {
        super(UxConsoleConstants.QueryName.RestoreSchemaDefRevision);
    }

    @Override
    public String[] getGroup() {
        return new String[] { "revisions" };
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        // The name must match the field name that createAction prefills, so the action's value
        // reaches this parser.
        final String revFileName = params.getExistingStringParameter("revFileName");
        return new UxRestoreSchemaDefRevisionQuery(this, params.getRequestId(), schemaId, revFileName);
    }

    /**
     * Builds the restore action with revFileName prefilled from the given name. Only this action
     * among the three revision actions gets withOkCancel and withPlacement(1), whose effect
     * UxActionBuilder defines. The result is nullable, and createUseCase adds it to its list
     * unchecked.
     */
    @Nullable
    public static UxAction createAction(UxQueryContext queryContext, UxSchemaId schemaId, String revFileName) {
        final UxBabylonService babylon = queryContext.getUxBabylonService();
        return new UxActionBuilder(queryContext, RestoreSchemaDefRevision, schemaId).withOkCancel().withPlacement(1)
            .withParams(new UxField(babylon, "revFileName", new UxFieldMeta(UxFieldTypes.STRING, false, true, true), new UxFieldValue(revFileName)))
            .build();
    }
}
