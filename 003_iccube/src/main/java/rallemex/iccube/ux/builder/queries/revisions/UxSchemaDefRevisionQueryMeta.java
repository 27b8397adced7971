/*
 * Describes the query that displays one schema definition revision and builds the use case around
 * it. The shared instance parses revFileName and optional table options into a
 * UxSchemaDefRevisionQuery. It also creates the query URL carrying revFileName. It assembles a use
 * case whose actions come from the restore, bookmark and download meta classes, in that order, all
 * for the same revision.
 */
package rallemex.iccube.ux.builder.queries.revisions;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseRepository;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.UxUseCaseBuilder;
import rallemex.iccube.ux.common.usecase.UxUseCaseTitle;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

public class UxSchemaDefRevisionQueryMeta extends UxSchemaBuilderQueryMeta {

    public static final UxSchemaDefRevisionQueryMeta SchemaDefRevision = new UxSchemaDefRevisionQueryMeta();

    protected UxSchemaDefRevisionQueryMeta() {
        super(UxConsoleConstants.QueryName.SchemaDefRevision);
    }

    @Override
    public String[] getGroup() {
        return new String[] { "revisions" };
    }

    @Override
    protected List<UxAction> doCreateActions(UxQueryContext queryContext, UxSchemaId schemaId) {
        // No actions of its own are declared here; the three revision actions are added in
        // createUseCase instead.
        return UxArrays.asList();
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        // revFileName is read under the same name that createQueryUrl writes, so a URL made here
        // parses back to the same revision; table options come from the request and may be null.
        final String revFileName = params.getExistingStringParameter("revFileName");
        final UxTableOptions tableOptions = params.getTableOptions();
        return new UxSchemaDefRevisionQuery(this, params.getRequestId(), schemaId, revFileName, tableOptions);
    }

    /**
     * Extends the base schema URL with revFileName; String.valueOf turns a null name into the text
     * null rather than failing.
     */
    public UxUrl createQueryUrl(UxSchemaId schemaId, String revFileName) {
        return createQueryUrl(schemaId).addParam("revFileName", String.valueOf(revFileName));
    }

    static UxUseCase createUseCase(UxQueryContext queryContext, UxSchemaId schemaId, String revFileName) {
        final UxBabylonService babylon = queryContext.getUxBabylonService();
        // Starts from the list that createActions returns and adds to it, so that list must accept
        // additions. The three revision actions go in as restore, bookmark, download, and a null
        // result from any of them is added as is.
        final List<UxAction> actions = SchemaDefRevision.createActions(queryContext, schemaId);
        actions.add(UxRestoreSchemaDefRevisionQueryMeta.createAction(queryContext, schemaId, revFileName));
        actions.add(UxBookmarkSchemaDefRevisionQueryMeta.createAction(queryContext, schemaId, revFileName));
        actions.add(UxDownloadSchemaDefRevisionQueryMeta.createAction(queryContext, schemaId, revFileName));
        // The id joins the enum name and revFileName with a hyphen, so revision file r12 gives
        // SchemaDefRevision-r12 and each revision gets its own id. The extra title pairs the use
        // case from UxSchemaDefRevisionsQueryMeta with revFileName and a bookmark of this query's
        // URL.
        return new UxUseCaseBuilder(queryContext, SchemaDefRevision, schemaId)
            .withId(UxBuilderUseCaseName.SchemaDefRevision.name() + "-" + revFileName)
            .withCaption(babylon.translateUseCaseCaption(UxBuilderUseCaseName.SchemaDefRevision.name()))
            .withUrl(SchemaDefRevision.createQueryUrl(schemaId, revFileName))
            .withExtraTitle(new UxUseCaseTitle(
                UxSchemaDefRevisionsQueryMeta.createUseCase(queryContext, schemaId, false), revFileName,
                    UxBuilderUseCaseRepository.asBookmark(SchemaDefRevision.createQueryUrl(schemaId, revFileName))))
            .withActions(actions)
            .build(true);
    }
}
