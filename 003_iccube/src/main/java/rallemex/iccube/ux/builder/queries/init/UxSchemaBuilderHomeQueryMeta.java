/*
 * Singleton meta for the per-schema builder home. It links the schema builder help page and marks
 * the query as a home. It offers actions on the schema definition, and doParseQuery turns each
 * request into a UxSchemaBuilderHomeQuery for the schema id it is given.
 */
package rallemex.iccube.ux.builder.queries.init;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.queries.revisions.UxSchemaDefRevisionsQueryMeta;
import rallemex.iccube.ux.builder.queries.schema.UxBookmarkSchemaDefQueryMeta;
import rallemex.iccube.ux.builder.queries.schema.UxDeleteSchemaDefQueryMeta;
import rallemex.iccube.ux.builder.queries.schema.UxDownloadSchemaDefFileQueryMeta;
import rallemex.iccube.ux.builder.queries.schema.UxDuplicateSchemaDefQueryMeta;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.url.UxUrlConstants;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxSchemaBuilderHomeQueryMeta extends UxSchemaBuilderQueryMeta {
    public static final UxSchemaBuilderHomeQueryMeta BuilderHomeS = new UxSchemaBuilderHomeQueryMeta();

    private UxSchemaBuilderHomeQueryMeta() {
        super(UxConsoleConstants.QueryName.BuilderHomeS);
    }

    @Override
    public @Nullable
    UxUrl helpUrl() {
        return UxUrlConstants.HELP_SCHEMA_BUILDER;
    }

    @Override
    public boolean isHome() {
        return true;
    }

    @Override
    protected List<UxAction> doCreateActions(UxQueryContext context, UxSchemaId schemaId) {
        // Six actions in this order: bookmark, duplicate, download, revisions, delete, set
        // snapshot. UxSetBuilderSnapshotQueryMeta.createAction returns null when no snapshot is
        // found or listing fails, so that entry may be null in the list given to UxArrays.asList.
        return UxArrays.asList(
            UxBookmarkSchemaDefQueryMeta.createAction(context, schemaId),
            UxDuplicateSchemaDefQueryMeta.createAction(context, schemaId),
            UxDownloadSchemaDefFileQueryMeta.createAction(context, schemaId),
            UxSchemaDefRevisionsQueryMeta.createAction(context, schemaId),
            UxDeleteSchemaDefQueryMeta.createAction(context, schemaId),
            UxSetBuilderSnapshotQueryMeta.createAction(context, schemaId)
        );
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) {
        // The schema id arrives already as a parameter; this method only pairs it with the request
        // id.
        return new UxSchemaBuilderHomeQuery(this, params.getRequestId(), schemaId);
    }
}
