/*
 * Describes the restore query: it registers under its query name and the revDirectories group,
 * offers only a refresh action, and parses a request by reading relPath into a new restore query.
 * The package-private createAction builds the OK/Cancel action that carries relPath as a
 * parameter. The single-directory use case attaches that action, so confirming it sends a request
 * whose relPath comes back through parseQuery with the same path.
 */
package rallemex.iccube.ux.builder.queries.revdirectories;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.builder.UxBuilderQueryMeta;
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
import rallemex.iccube.ux.console.queries.refresh.UxRefreshQueryMeta;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Meta for restore Rev Directory query
 */
public class UxBuilderRestoreRevDirectoryQueryMeta extends UxBuilderQueryMeta {

    /**
     * Shared instance; createAction builds its action on it and parseQuery passes it as the meta
     * of each restore query.
     */
    public static final UxBuilderRestoreRevDirectoryQueryMeta BuilderRestoreRevDirectory = new UxBuilderRestoreRevDirectoryQueryMeta();

    protected UxBuilderRestoreRevDirectoryQueryMeta() {
        super(UxConsoleConstants.QueryName.BuilderRestoreRevDirectory);
    }

    @Override
    public String[] getGroup() {
        return new String[]{ "revDirectories" };
    }

    /**
     * Adds no rule of its own; authorization is whatever the parent class decides.
     */
    @Override
    public boolean isAuthorized(UxQueryContext queryContext) {
        return super.isAuthorized(queryContext);
    }

    @Override
    public List<UxAction> createActions(UxQueryContext queryContext) {
        return UxArrays.asList(
                UxRefreshQueryMeta.createAction(queryContext)
        );
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        // Read with the same accessor and parameter name that the single-directory meta uses, so
        // both queries receive the path under one key.
        String relPath = params.getExistingStringParameter("relPath");

        return new UxBuilderRestoreRevDirectoryQuery(this, params.getRequestId(), relPath);
    }

    @Nullable
    static UxAction createAction(UxQueryContext queryContext, String relPath) {
        // The babylon service is needed only to construct the relPath field below.
        UxBabylonService babylon = queryContext.getUxBabylonService();

        // The relPath field carries the value given here, so confirming the action restores
        // exactly the directory it was built for.
        return new UxActionBuilder(queryContext, BuilderRestoreRevDirectory)
                .withOkCancel()
                .withPlacement(1)
                .withParams(
                        new UxField(
                                babylon,
                                "relPath",
                                new UxFieldMeta(UxFieldTypes.STRING, false, true, true),
                                new UxFieldValue(relPath)))
                .build();
    }

}
