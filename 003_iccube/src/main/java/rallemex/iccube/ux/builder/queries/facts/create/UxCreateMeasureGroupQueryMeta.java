/*
 * Describes the CreateMeasureGroup query. It parses the optional "cube" parameter into a
 * UxCreateMeasureGroupQuery and builds the URL, use case and action that open the wizard.
 * createAction wraps createUseCase, and createUseCase builds its URL with createQueryUrl, so all
 * three agree on the cube parameter.
 */
package rallemex.iccube.ux.builder.queries.facts.create;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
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

public class UxCreateMeasureGroupQueryMeta extends UxSchemaBuilderQueryMeta {

    /**
     * Singleton meta shared by the static helpers below and by the queries doParseQuery creates.
     */
    public static final UxCreateMeasureGroupQueryMeta CreateMeasureGroup = new UxCreateMeasureGroupQueryMeta();

    protected UxCreateMeasureGroupQueryMeta() {
        super(UxConsoleConstants.QueryName.CreateMeasureGroup);
    }

    /**
     * Marks this query as one that creates a schema element.
     */
    @Override
    public boolean isCreate() {
        return true;
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        // Read with the plain accessor, so a request without "cube" yields a null cube name.
        String cubeName = params.getStringParameter("cube");

        return new UxCreateMeasureGroupQuery(this, params.getRequestId(), schemaId, cubeName);
    }

    /**
     * A null cubeName gives the bare query URL. A cube named "Sales" adds the parameter
     * cube=Sales, which doParseQuery reads back.
     */
    public UxUrl createQueryUrl(UxSchemaId schemaId, @Nullable String cubeName) {
        if (cubeName == null) {
            return createQueryUrl(schemaId);
        }
        return createQueryUrl(schemaId).addParam("cube", cubeName);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId, @Nullable String cubeName, int placement) {
        // The action carries the full use case, so it opens the wizard at the same URL as the use
        // case.
        UxUseCase useCase = createUseCase(context, schemaId, cubeName);
        return new UxActionBuilder(context, CreateMeasureGroup, schemaId)
                .withPlacement(placement)
                .withUseCase(useCase)
                .build();
    }

    @Nullable
    public static UxUseCase createUseCase(UxQueryContext context, UxSchemaId schemaId, @Nullable String cubeName) {
        UxUrl url = CreateMeasureGroup.createQueryUrl(schemaId, cubeName);
        // The use case id is the query name and its parent is the Measures use case. The same id
        // is used with or without a cube.
        return new UxUseCaseBuilder(context, CreateMeasureGroup, schemaId)
                .withId(CreateMeasureGroup.queryName.name())
                .withParentId(UxBuilderUseCaseName.Measures)
                .withUrl(url)
                .build(true);
    }

}
