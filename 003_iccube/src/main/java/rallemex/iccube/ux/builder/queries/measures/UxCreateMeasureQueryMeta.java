/*
 * Singleton description of the CreateMeasure query. It flags itself as a create query and reads
 * the target measure group from the "measureGroupName" request parameter. It also builds the
 * matching URL, a use case, and an action. The use case carries the query name as its id, sits
 * under the Measures use case, and has a navigation key derived from the group name. createAction
 * wraps that use case with a caller-chosen placement.
 */
package rallemex.iccube.ux.builder.queries.measures;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderMeasureGroupUniqueName;
import rallemex.iccube.ux.builder.model.UxExtraNavigationKeyId;
import rallemex.iccube.ux.builder.model.UxExtraNavigationNodeId;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.UxUseCaseBuilder;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxCreateMeasureQueryMeta extends UxSchemaBuilderQueryMeta {

    public static final UxCreateMeasureQueryMeta CreateMeasure = new UxCreateMeasureQueryMeta();

    protected UxCreateMeasureQueryMeta() {
        super(UxConsoleConstants.QueryName.CreateMeasure);
    }

    @Override
    public boolean isCreate() {
        // Marks this query as one that creates a new element rather than editing an existing one.
        return true;
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        // The parameter name must match the one written in createQueryUrl below, or parsing the
        // URLs this class builds would fail.
        UxBuilderMeasureGroupUniqueName measureGroupName = params.getExistingMeasureGroupNameParameter("measureGroupName");
        return new UxCreateMeasureQuery(this, params.getRequestId(), schemaId, measureGroupName);
    }

    public UxUrl createQueryUrl(UxSchemaId schemaId, UxBuilderMeasureGroupUniqueName measureGroupName) {
        // Adds the group name, encoded by asUrlParam, to the base schema URL. Parsing reads this
        // parameter back.
        return createQueryUrl(schemaId).addParam("measureGroupName", measureGroupName.asUrlParam());
    }

    public static @Nullable
    UxUseCase createUseCase(UxQueryContext context, UxSchemaId schemaId, UxBuilderMeasureGroupUniqueName measureGroupName) {
        // The same URL is used for the use case, so following the use case leads back to this
        // query for the same group.
        UxUrl url = CreateMeasure.createQueryUrl(schemaId, measureGroupName);
        return new UxUseCaseBuilder(context, CreateMeasure, schemaId)
                .withId(CreateMeasure.queryName.name())
                .withExtraNavigationKeyId(UxExtraNavigationKeyId.create(UxExtraNavigationNodeId.create(measureGroupName)))
                .withParentId(UxBuilderUseCaseName.Measures)
                .withUrl(url)
                .build(true);
    }

    public static @Nullable
    UxAction createAction(UxQueryContext context, UxSchemaId schemaId, UxBuilderMeasureGroupUniqueName measureGroupName, int placement) {
        // The use case may be null and is passed to the action builder as is. The placement value
        // is forwarded unchanged.
        UxUseCase useCase = createUseCase(context, schemaId, measureGroupName);
        return new UxActionBuilder(context, CreateMeasure, schemaId)
                .withPlacement(placement)
                .withUseCase(useCase)
                .build();
    }

}
