/*
 * Declares the editable properties of a perspective for the builder UI. On each setup call it
 * reads the query context's setup info, then registers five properties in three groups through the
 * inherited addProperty: name, description, default flag, cube and MDX definition. Only the name
 * property varies with context: its sixth argument is the negation of the NAME_WRITE flag. The
 * cube property also carries a completion action that lists cube names for the context's schema,
 * and the definition property gets an in-place editor.
 */
package rallemex.iccube.ux.builder.queries.perspective.modeltypes;

import rallemex.iccube.builder.model.impl.OlapBuilderPerspective;
import rallemex.iccube.ux.admin.queries.completion.UxCompleteQueryMeta;
import rallemex.iccube.ux.admin.queries.completion.UxCompletionType;
import rallemex.iccube.ux.common.field.UxFieldEditorMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.model.UxModelType;
import rallemex.iccube.ux.common.model.UxModelTypeSetupInfo;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

/**
 * Model type for perspective
 */
public class UxBuilderPerspectiveModelType extends UxModelType {

    /** Indicate if perspective name can be change */
    public static final String NAME_WRITE = "NAME_WRITE";

    /**
     * Group keys passed to addProperty: name and description share the first group, the default
     * flag and cube share the second, and the MDX definition sits alone in the third.
     */
    private static final String GROUP_NAME = "group.perspectiveName";
    private static final String GROUP_GENERAL = "group.perspectiveGeneral";
    private static final String GROUP_DEFINITION = "group.perspectiveDefinition";

    /**
     * Binds the model type key to OlapBuilderPerspective as the model class this type handles.
     */
    protected UxBuilderPerspectiveModelType() {
        super("schemaPerspective", OlapBuilderPerspective.class);
    }

    @Override
    protected void doSetupProperties(UxQueryContext queryContext, @Nullable Object parentModel, @Nullable Object model) {
        // Setup info may be null, and the check below treats that the same as NAME_WRITE being
        // unset.
        UxModelTypeSetupInfo setupInfo = queryContext.getModelTypeSetupInfo();
        // Example: with setup info present and NAME_WRITE set, nameWRITE is true, so the name
        // property receives false as its sixth argument; with setup info null or the flag unset,
        // it receives true.
        boolean nameWRITE = setupInfo != null && setupInfo.is(NAME_WRITE);

        // NAME property
        addProperty(
                queryContext,
                GROUP_NAME,
                OlapBuilderPerspective.NAME,
                UxFieldTypes.STRING,
                true,
                !nameWRITE,
                true);

        // DESCRIPTION property
        addProperty(
                queryContext,
                GROUP_NAME,
                OlapBuilderPerspective.DESCRIPTION,
                UxFieldTypes.STRING,
                true,
                false,
                false);

        // DEFAULT property
        addProperty(
                queryContext,
                GROUP_GENERAL,
                OlapBuilderPerspective.IS_DEFAULT,
                UxFieldTypes.BOOLEAN,
                true,
                false,
                false);

        // CUBE property
        String schemaName = queryContext.getSchemaName();
        // This overload takes an extra action, placed before the boolean flags, built from the
        // cube-names completion type and the schema name read just above.
        addProperty(
                queryContext,
                GROUP_GENERAL,
                OlapBuilderPerspective.CUBE,
                UxFieldTypes.STRING,
                UxCompleteQueryMeta.createAction(queryContext, UxCompletionType.cubeNamesEx, schemaName),
                true,
                true,
                false,
                false);

        // DEFINITION property
        addProperty(
                queryContext,
                GROUP_DEFINITION,
                OlapBuilderPerspective.DEFINITION,
                UxFieldTypes.MDX,
                UxFieldEditorMeta.createForInPlace(),
                true,
                false,
                true);
    }
}
