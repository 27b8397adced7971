/*
 * Saves a tenant definition sent from the console as a UX model, and only for super
 * administrators. The model is converted into an OlapTenantDefinition and passed, with the model's
 * revision number, to UxTenantsHelper.saveTenantDefinition. A non-null validation result goes back
 * to the client as validation errors; otherwise the reply is an action success. Both the up-front
 * check and an OlapDirectoriesResolvedNotSuperAdminException raised inside the try block end in
 * the same TENANT_NOT_GLOBAL_ADMINISTRATOR error.
 */
package rallemex.iccube.ux.admin.queries.tenants;

import rallemex.common.exception.CdError;
import rallemex.iccube.directories.OlapDirectoriesResolvedNotSuperAdminException;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.tenants.OlapTenantDefinition;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.validation.UxValidationResult;

import org.jetbrains.annotations.Nullable;

public class UxSaveTenantQuery extends UxAbstractTenantQuery {

    @Nullable
    private final UxModel model;

    public UxSaveTenantQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable UxModel model) {
        super(meta, requestId);
        this.model = model;
    }

    @Override
    protected UxReply doExecuteQuery(UxQueryContext queryContext) {
        if (!queryContext.isSuperAdministrator()) {
            return UxReply.error(queryContext, CdError.create(UxErrorCode.TENANT_NOT_GLOBAL_ADMINISTRATOR));
        }
        //
        // Try to create the tenant definition from UX model
        //
        try {

            if (model == null) {
                return UxReply.error(queryContext, CdError.create(UxErrorCode.TENANT_MISSING_DEFINITION));
            }
            // The cast holds only when the converted model is an OlapTenantDefinition; anything
            // else throws ClassCastException, which this method does not catch.
            OlapTenantDefinition serverModel = (OlapTenantDefinition) queryContext.convertToServerModel(model);

            // Revision the model was created with; UxTenantQuery builds the model using the tenant
            // manager's revision number at load time.
            int revNumber = model.getRevNumber();

            //
            // Validate and save the tenant definition
            //
            UxValidationResult error = UxTenantsHelper.saveTenantDefinition(queryContext, serverModel, revNumber);

            if (error != null) {
                return UxReply.validationErrors(error);
            }

            //
            // Success
            //
            return UxReply.actionSuccess();

        } catch (OlapDirectoriesResolvedNotSuperAdminException ex) {
            return UxReply.error(queryContext, CdError.create(UxErrorCode.TENANT_NOT_GLOBAL_ADMINISTRATOR));
        }
    }
}
