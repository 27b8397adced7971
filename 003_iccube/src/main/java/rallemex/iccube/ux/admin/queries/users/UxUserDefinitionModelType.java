package rallemex.iccube.ux.admin.queries.users;

import rallemex.iccube.authentication.definition.OlapUserDefinition;
import rallemex.iccube.ux.admin.queries.completion.UxCompleteQueryMeta;
import rallemex.iccube.ux.admin.queries.completion.UxCompletionType;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.model.UxModelType;
import rallemex.iccube.ux.common.model.UxModelTypeSetupInfo;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

/**
 * Describes the editable properties of a user definition, each under a UI group key. The setup info
 * of the query context tunes it: NAME_READONLY, ROLES_READONLY (user profile), NOT_REQUIRED_PASSWORD
 * (the authentication service keeps no password: no password fields) and OPTIONAL_PASSWORD (an
 * existing user keeps its password when none is typed).
 */
public class UxUserDefinitionModelType extends UxModelType<OlapUserDefinition> {
  private static final String GROUP_GENERAL = "group.userGeneral";
  private static final String GROUP_PASSWORD = "group.userPassword";
  private static final String GROUP_ROLES = "group.userRoles";

  protected UxUserDefinitionModelType() {
    super("userDefinition", OlapUserDefinition.class);
  }

  @Override
  protected void doSetupProperties(final UxQueryContext context, @Nullable final Object modelOwner, @Nullable final OlapUserDefinition model) {
    final UxModelTypeSetupInfo setup = context.getModelTypeSetupInfo();
    final boolean nameReadOnly = setup != null && setup.is("NAME_READONLY");
    final boolean rolesReadOnly = setup != null && setup.is("ROLES_READONLY");
    final boolean notRequiredPassword = setup != null && setup.is("NOT_REQUIRED_PASSWORD");
    final boolean optionalPassword = setup != null && setup.is("OPTIONAL_PASSWORD");

    addProperty(context, GROUP_GENERAL, OlapUserDefinition.UUID, UxFieldTypes.STRING, false, true, true);
    addProperty(context, GROUP_GENERAL, OlapUserDefinition.NAME, UxFieldTypes.STRING, true, nameReadOnly, true);
    addProperty(context, GROUP_GENERAL, OlapUserDefinition.DESCRIPTION, UxFieldTypes.STRING, true, false, false);
    addProperty(context, GROUP_GENERAL, OlapUserDefinition.LOCALE, UxFieldTypes.STRING, true, false, false);

    // Only the users of a multi-tenant server belong to a tenant.
    if (context.isWithMultiTenant()) {
      addProperty(context, GROUP_GENERAL, OlapUserDefinition.TENANT, UxFieldTypes.STRING,
          UxCompleteQueryMeta.createAction(context, UxCompletionType.tenant), true, true, false, true);
    }

    // Typed in clear, hashed by the server before being saved.
    if (!notRequiredPassword) {
      addProperty(context, GROUP_PASSWORD, OlapUserDefinition.PASSWORD, UxFieldTypes.PASSWORD_HASH, true, false, !optionalPassword);
      addProperty(context, GROUP_PASSWORD, OlapUserDefinition.PASSWORD_CONFIRM, UxFieldTypes.PASSWORD_HASH, true, false, !optionalPassword);
    }

    addProperty(context, GROUP_ROLES, OlapUserDefinition.ROLES, UxFieldTypes.STRINGS,
        UxCompleteQueryMeta.createAction(context, UxCompletionType.role), true, true, rolesReadOnly, true);
  }
}
