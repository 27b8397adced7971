/*
 * Answers a docs browse request with one payload holding three parts: the repositories the user
 * may pick, the entries found at the requested path, and the actions for the entity at that path.
 * The constructor settles the state the rest depends on. It decides whether listing is skipped,
 * substitutes WEB_DOCS when no repository type is given, and resolves the absolute path once.
 * `doExecuteQuery` then builds the repositories, the listing and the actions, in that order, from
 * that state. The reply is tagged with the Docs admin use case.
 */
package rallemex.iccube.ux.admin.queries.docs;

import rallemex.common.utils.CdTimeUtils;
import rallemex.iccube.fs.OlapPath;
import rallemex.iccube.gwt.server.reporting.errors.OlapDocsErrorException;
import rallemex.iccube.gwt.server.reporting.model.OlapDocsEntity;
import rallemex.iccube.gwt.server.reporting.repository.IOlapDocsRequestContext;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsRepository;
import rallemex.iccube.gwt.server.reporting.repository.webpub.OlapDocsFileSystemRepository;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.table.UxTableHeaders;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxDocsQuery extends UxAbstractDocsQuery {

    //region Fields

    private final boolean noListing;
    private final UxDocsRepositoryType repositoryType;
    @Nullable
    private final UxDocsEntryPath path;
    private final OlapPath absPath;

    //endregion
    //region Constructors

    public UxDocsQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable UxDocsRepositoryType repositoryType, @Nullable UxDocsEntryPath path) {
        super(meta, requestId);
        // Listing is skipped only when neither a repository nor a non-empty path was requested.
        // For example, a request with no "repo" and no "path" returns an empty entry list instead
        // of the WEB_DOCS root contents. A request that has "repo" but no path still lists that
        // repository.
        this.noListing = (repositoryType == null && (path == null || path.isEmpty()));
        // The substituted WEB_DOCS value keeps every later repository lookup non-null, including
        // when listing is skipped.
        this.repositoryType = repositoryType != null ? repositoryType : UxDocsRepositoryType.WEB_DOCS;
        this.path = path;
        // Resolved once here and reused by `actions()`; `list()` resolves the same `path` again on
        // its own.
        this.absPath = setupOlapPath(path);
    }

    //endregion
    //region Public methods

    @Override
    protected UxReply doExecuteQuery(UxQueryContext queryContext) throws OlapDocsErrorException {
        //Setup the repositories
        List<UxDocsRepository> repositories = setupRepositories(queryContext);

        //Gets the listing
        UxDocsEntryList listing = list(queryContext);
        //Setup the actions
        List<UxAction> actions = actions(queryContext);

        // The payload reports the substituted repository type, so a request without "repo" comes
        // back marked as WEB_DOCS.
        return UxReply.success(new UxDocsReplyPayload(repositories, repositoryType, listing, actions));
    }

    /**
     * The order is fixed: the file system root first, when the user may see it, then web public,
     * then docs. The list therefore has two or three entries.
     */
    private List<UxDocsRepository> setupRepositories(UxQueryContext context) {
        List<UxDocsRepository> repositories = new ArrayList<>();

        UxDocsRepository fsRepository = setupFileSystemRootRepository(context);
        if (fsRepository != null) {
            repositories.add(fsRepository);
        }

        repositories.add(setupWebPubRepository(context));
        repositories.add(setupDocsRepository(context));

        return repositories;
    }

    @Nullable
    private UxDocsRepository setupFileSystemRootRepository(UxQueryContext context) {
        UxDocsRepositoryType type = UxDocsRepositoryType.FILE_SYSTEM_ROOT;

        UxBabylonService babylon = context.getUxBabylonService();
        // Users who are neither administrators nor doc administrators get null here, and
        // `setupRepositories` then leaves this repository out entirely.
        if (!context.isAdministrator() && !context.isDocAdministrator()) {
            return null;
        }

        // The cast relies on the context returning a file-system repository for FILE_SYSTEM_ROOT;
        // any other type would raise a ClassCastException here.
        OlapDocsFileSystemRepository repository = (OlapDocsFileSystemRepository) context.getDocsRepository(type);
        String caption = babylon.translate("docsFileSystem");
        String description = babylon.translate("docsFileSystemTooltip");
        List<UxAction> actions = setupActions(context, type);
        UxAction actionDetails = UxDocsDetailsQueryMeta.createAction(context, type);

        // Enabled needs both the repository's own flag and full administrator rights. A doc
        // administrator who is not an administrator therefore sees the entry, but disabled.
        return new UxDocsRepository(type, repository.isEnabled() && context.isAdministrator(), caption, description, actions, actionDetails);
    }

    private UxDocsRepository setupWebPubRepository(UxQueryContext context) {
        UxDocsRepositoryType type = UxDocsRepositoryType.WEB_PUBLIC;

        UxBabylonService babylon = context.getUxBabylonService();
        String caption = babylon.translate("docsWebPub");
        String description = babylon.translate("docsWebPubTooltip");
        List<UxAction> actions = setupActions(context, type);
        UxAction actionDetails = UxDocsDetailsQueryMeta.createAction(context, type);

        // The web public repository is always reported as enabled, whatever the user's role.
        return new UxDocsRepository(type, true, caption, description, actions, actionDetails);
    }

    private UxDocsRepository setupDocsRepository(UxQueryContext context) {
        UxDocsRepositoryType type = UxDocsRepositoryType.WEB_DOCS;

        UxBabylonService babylon = context.getUxBabylonService();
        String caption = babylon.translate("docsDocs");
        String description = babylon.translate("docsDocsTooltip");
        List<UxAction> actions = setupActions(context, type);
        UxAction actionDetails = UxDocsDetailsQueryMeta.createAction(context, type);

        // The docs repository is likewise always enabled and always included.
        return new UxDocsRepository(type, true, caption, description, actions, actionDetails);
    }

    @Nullable
    private List<UxAction> setupActions(UxQueryContext context, UxDocsRepositoryType type) {
        // Returns null for every type, so each `UxDocsRepository` built above carries a null
        // actions list.
        return null;
    }

    private UxDocsEntryList list(UxQueryContext queryContext) throws OlapDocsErrorException {
        UxBabylonService babylon = queryContext.getUxBabylonService();
        UxTableHeaders tableHeader = UxTableHeaders.create(babylon, "name");

        // Uses the possibly substituted type, so with no "repo" parameter the WEB_DOCS repository
        // is listed.
        OlapDocsRepository repository = queryContext.getDocsRepository(repositoryType);
        OlapPath absPath = setupOlapPath(path);
        IOlapDocsRequestContext docsContext = queryContext.createDocsRequestContext();
        UxTableOptions tableOptions = null;

        List<OlapDocsEntity> entities = new ArrayList<>();
        // When listing is skipped, `entities` stays empty, so `entries` is empty, but the resolved
        // path is still returned.
        if (!noListing) {
            entities = repository.getEntities(docsContext, absPath);
        }

        List<UxDocsEntry> entries = new ArrayList<>();
        for (OlapDocsEntity entity : entities) {
            Date lastModified = entity.getLastModified();
            // A missing last-modified date yields a null display string and a sort timestamp of 0,
            // so undated entries sort as oldest.
            String lastModifiedS = lastModified != null ? CdTimeUtils.formatServerTimeForRequest(lastModified) : null;
            // A permission tooltip is computed separately for each entity, against the same
            // request context.
            String permissions = setupPermissionsTooltip(queryContext.getUxBabylonService(), repository, docsContext, entity);

            // Label entities become FOLDER rows; every other entity becomes a FILE row.
            entries.add(new UxDocsEntry(entity.isLabel() ? UxDocsEntryType.FOLDER : UxDocsEntryType.FILE, entity.getCaption(), lastModifiedS, lastModified != null ? lastModified.getTime() : 0, permissions));
        }

        // The path sent back is the resolved absolute path, not the raw request value.
        return new UxDocsEntryList(tableOptions, tableHeader, UxDocsEntryPath.fromOlapPath(absPath), entries);
    }

    private List<UxAction> actions(UxQueryContext queryContext) throws OlapDocsErrorException {
        OlapDocsRepository repository = queryContext.getDocsRepository(repositoryType);
        IOlapDocsRequestContext docsContext = queryContext.createDocsRequestContext();
        // Reads the entity at the path resolved in the constructor, so the actions match the
        // listed location.
        OlapDocsEntity entity = repository.getEntity(docsContext, absPath, false);

        // Action building is delegated to the details query's helper, so the browse view and the
        // details view offer the same actions for an entity.
        List<UxAction> actions = UxDocsDetailsQuery.setupActions(queryContext, repositoryType, repository, absPath, entity);

        return actions;
    }

    @Override
    protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
        // The reply is tied to the Docs admin use case.
        reply.withUseCase(queryContext.getUseCase(UxAdminUseCaseName.Docs));
    }

    //endregion

}
