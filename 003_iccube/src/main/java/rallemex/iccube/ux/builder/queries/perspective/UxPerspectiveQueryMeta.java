/*
 * Describes the single-perspective query and builds its use case. The query is parsed from the
 * "name" parameter. createUseCase, also called for each row of the perspectives table, gives the
 * use case an id, UUID and URL from the name and a title placed under the Perspectives use case.
 * Its actions are the base actions plus a delete action when a name is given.
 */
package rallemex.iccube.ux.builder.queries.perspective;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseRepository;
import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.url.UxUrlConstants;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.UxUseCaseBuilder;
import rallemex.iccube.ux.common.usecase.UxUseCaseTitle;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

public class UxPerspectiveQueryMeta extends UxSchemaBuilderQueryMeta {
    public static final UxPerspectiveQueryMeta Perspective = new UxPerspectiveQueryMeta();

    protected UxPerspectiveQueryMeta() {
        super(UxConsoleConstants.QueryName.Perspective);
    }

    @Override
    public UxUrl helpUrl() {
        return UxUrlConstants.HELP_SCHEMA_PERSPECTIVES;
    }

    @Override
    protected List<UxAction> doCreateActions(UxQueryContext context, UxSchemaId schemaId) {
        // Contributes no actions of its own, so any actions in createUseCase come from the base
        // createActions plus the delete action.
        return UxArrays.asList(new UxAction[0]);
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        String name = params.getExistingStringParameter("name");
        return new UxPerspectiveQuery(this, params.getRequestId(), schemaId, name);
    }

    /**
     * Same "name" parameter form as the delete URL, read back by doParseQuery.
     */
    public UxUrl createQueryUrl(UxSchemaId schemaId, String name) {
        return createQueryUrl(schemaId).addParam("name", name);
    }

    public static UxUseCase createUseCase(UxQueryContext context, UxSchemaId schemaId, String name) {
        List<UxAction> actions = Perspective.createActions(context, schemaId);
        // The delete action is added only for a non-null name; without one, only the base actions
        // remain.
        if (name != null) {
            actions.add(UxDeletePerspectiveQueryMeta.createAction(context, schemaId, name));
        }

        // The URL is used twice: as the use case URL and, through asBookmark, as the title's
        // bookmark.
        UxUrl url = Perspective.createQueryUrl(schemaId, name);
        // The extra title places this perspective under the Perspectives use case and passes the
        // name for both title strings.
        return new UxUseCaseBuilder(context, Perspective, schemaId)
                .withId(UxBuilderUseCaseName.Perspective, name)
                .withUUID(name)
                .withUrl(url)
                .withExtraTitle(new UxUseCaseTitle(context.getUseCase(UxBuilderUseCaseName.Perspectives, schemaId),
                        name, name, UxAdminUseCaseRepository.asBookmark(url)))
                .withActions(actions)
                .build(true);
    }
}
