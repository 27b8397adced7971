/*
 * Describes the delete-measure-group query. It turns request parameters into a
 * UxDeleteMeasureGroupQuery, builds the URL that carries the group name, and builds the UI action
 * that triggers it. The shared DeleteMeasureGroup instance is used both for the action and for its
 * URL. Because of this, the "measureGroupName" parameter that createQueryUrl writes is the same
 * one that doParseQuery reads back.
 */
package rallemex.iccube.ux.builder.queries.facts;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderMeasureGroupUniqueName;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxDeleteMeasureGroupQueryMeta extends UxSchemaBuilderQueryMeta
{
    public static final UxDeleteMeasureGroupQueryMeta DeleteMeasureGroup = new UxDeleteMeasureGroupQueryMeta();

    protected UxDeleteMeasureGroupQueryMeta()
    {
        super(UxConsoleConstants.QueryName.DeleteMeasureGroup);
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId)
        throws UxQueryParserException
    {
        // This parameter name must match the one added in createQueryUrl.
        UxBuilderMeasureGroupUniqueName measureGroupName = params.getExistingMeasureGroupNameParameter(
            "measureGroupName");
        return new UxDeleteMeasureGroupQuery(this, params.getRequestId(), schemaId, measureGroupName);
    }

    /**
     * The tableName argument is a measure group unique name, written into the URL in its URL
     * parameter form.
     */
    public UxUrl createQueryUrl(UxSchemaId schemaId, UxBuilderMeasureGroupUniqueName tableName)
    {
        return createQueryUrl(schemaId).addParam("measureGroupName", tableName.asUrlParam());
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId,
                                        UxBuilderMeasureGroupUniqueName name)
    {
        // The action asks for OK or Cancel, showing the plain group name. It then calls the delete
        // URL and continues with the Measures use case of the same schema.
        return new UxActionBuilder(context, DeleteMeasureGroup, schemaId).
            withOkCancelWithParam(name.getMeasureGroupName()).
            withUrl(DeleteMeasureGroup.createQueryUrl(schemaId, name)).
            withContinuation(context.getUseCase(UxBuilderUseCaseName.Measures, schemaId)).
            build();
    }
}
