/*
 * Describes the users list query as a shared singleton. It supplies the toolbar actions and a file
 * upload descriptor, and turns request parameters into a UxUsersQuery carrying the client's table
 * options. Actions are offered only when the authentication service is editable. The upload
 * descriptor is offered only when both this query and the upload query authorize the context.
 */
package rallemex.iccube.ux.admin.queries.users;

import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.file.UxFileUploadCardinality;
import rallemex.iccube.ux.common.file.UxFileUploadMeta;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.queries.refresh.UxRefreshQueryMeta;
import rallemex.iccube.ux.console.queries.upload.UxFileType;
import rallemex.iccube.ux.console.queries.upload.UxUploadFileQueryMeta;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxUsersQueryMeta extends UxAbstractUserQueryMeta {
    /**
     * Shared instance; the constructor is protected, so other code uses this field rather than
     * creating new metas.
     */
    public static final UxUsersQueryMeta Users = new UxUsersQueryMeta();

    protected UxUsersQueryMeta() {
        super(UxConsoleConstants.QueryName.Users);
    }

    @Override
    public List<UxAction> createActions(UxQueryContext context) {
        // When the service cannot be edited, a new empty list is returned and the toolbar shows no
        // actions.
        if (!context.isAuthServiceEditable()) {
            return new ArrayList<>();
        }

        // Actions are returned in this order: refresh, create user, users file, download users
        // file and upload.
        return UxArrays.asList(
            UxRefreshQueryMeta.createAction(context),
            UxCreateUserQueryMeta.createAction(context),
            UxUsersFileQueryMeta.createAction(context),
            UxDownloadUsersFileQueryMeta.createAction(context),
            UxUploadFileQueryMeta.createActionForUsers(context)
        );
    }

    @Override
    public @Nullable UxFileUploadMeta createFileUpload(UxQueryContext context) {
        // Both checks must pass; otherwise null is returned and no upload is offered.
        if (isAuthorized(context) && UxUploadFileQueryMeta.UploadFile.isAuthorized(context)) {
            UxBabylonService babylon = context.getUxBabylonService();
            final String okCancel = babylon.translate("action.caption.UploadFile.USERS.okCancel");
            // Accepts a single file of the USERS type, with a translated OK/cancel caption.
            return new UxFileUploadMeta(UxFileUploadCardinality.SINGLE, UxFileType.USERS, "icc-users", okCancel);
        }
        return null;
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        // Table options may be null; UxUsersQuery then uses first-page defaults.
        UxTableOptions tableOptions = params.getTableOptions();
        return new UxUsersQuery(this, params.getRequestId(), tableOptions);
    }
}
