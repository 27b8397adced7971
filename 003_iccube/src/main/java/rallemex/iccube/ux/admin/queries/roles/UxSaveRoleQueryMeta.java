/*
 * Describes the single-role save query and builds the UI action that triggers it. parseQuery reads
 * the "model" parameter into a UxSaveRoleQuery. createAction gates on role availability and edit
 * rights for the given role, and can attach a continuation that opens that role afterwards.
 */
package rallemex.iccube.ux.admin.queries.roles;

import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxSaveRoleQueryMeta extends UxAbstractRoleQueryMeta {
    /**
     * Shared instance that the action builder below targets.
     */
    public static final UxSaveRoleQueryMeta SaveRole = new UxSaveRoleQueryMeta();

    protected UxSaveRoleQueryMeta() {
        super(UxConsoleConstants.QueryName.SaveRole);
    }

    @Override
    public boolean isAuthorized(UxQueryContext context) {
        // Adds no check of its own; authorization is exactly the base class rule.
        return super.isAuthorized(context);
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
        // Missing parameter leaves the model null; UxSaveRoleQuery answers that case with an error
        // reply.
        UxModel model = params.getModelParameter("model");
        return new UxSaveRoleQuery(this, params.getRequestId(), model);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, boolean navigateTo, String uuid, String name) {
        // Returns null, meaning no action, when roles are unavailable or the caller cannot edit
        // the role with this uuid.
        if (!context.isRolesAvailable() || !context.canEditOwnsRole(uuid)) {
            return null;
        }
        UxBabylonService babylon = context.getUxBabylonService();
        UxUseCase continuation;
        // With navigateTo set, a successful save continues to the role's own view built from uuid
        // and name; otherwise no continuation is attached.
        if (navigateTo) {
            continuation = UxRoleQueryMeta.createUseCase(context, uuid, name);
        } else {
            continuation = null;
        }
        return new UxActionBuilder(context, SaveRole)
                .withParams(
                        new UxField(babylon, "model", new UxFieldMeta(UxFieldTypes.STRING, false, false, true), new UxFieldValue())
                )
                .withContinuation(continuation)
                .build();
    }
}
