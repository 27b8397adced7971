/*
 * Describes the properties of a time-wizard hierarchy level. The name group matches the standard
 * level's: UUID, NAME with the same NAME_WRITE toggle, and DESCRIPTION. After the base hooks,
 * doSetupProperties adds type, name format, index-as-key, order kind and a from/to date range.
 * None of these has column completion. The member hook is not overridden, and the constraint and
 * advanced overrides only delegate, so those groups stay empty for this type.
 */
package rallemex.iccube.ux.builder.queries.level.modeltypes;

import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderTimeWizardHierarchyLevel;
import rallemex.iccube.enums.OlapLevelType;
import rallemex.iccube.enums.OlapMemberOrderKind;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.model.UxModelTypeSetupInfo;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.processor.UxBabylonService;

import org.jetbrains.annotations.Nullable;

public class UxBuilderTimeWizardHierarchyLevelModelType extends UxBuilderBaseHierarchyLevelModelType<OlapBuilderTimeWizardHierarchyLevel> {

    protected UxBuilderTimeWizardHierarchyLevelModelType() {
        // "hierarchyLevelTimeWizard" is the persistent id, bound to
        // OlapBuilderTimeWizardHierarchyLevel.
        super("hierarchyLevelTimeWizard", OlapBuilderTimeWizardHierarchyLevel.class);
    }

    @Override
    protected void doSetupNameProps(UxQueryContext context,
                                    @Nullable Object modelOwner,
                                    @Nullable OlapBuilderTimeWizardHierarchyLevel model) {
        super.doSetupNameProps(context, modelOwner, model);

        UxModelTypeSetupInfo setup = context.getModelTypeSetupInfo();
        addProperty(context, GROUP_NAME, OlapBuilderTimeWizardHierarchyLevel.UUID, UxFieldTypes.STRING, false, true, true);
        // Same rule as the standard level: NAME_WRITE present makes the second flag of NAME false,
        // and missing setup info keeps it true.
        boolean nameWRITE = setup != null && setup.is(NAME_WRITE);
        addProperty(context, GROUP_NAME, OlapBuilderTimeWizardHierarchyLevel.NAME, UxFieldTypes.STRING, true, !nameWRITE, true);
        addProperty(context, GROUP_NAME, OlapBuilderTimeWizardHierarchyLevel.DESCRIPTION, UxFieldTypes.STRING, true, false, false);
    }

    @Override
    protected void doSetupProperties(UxQueryContext context,
                                     @Nullable Object modelOwner,
                                     @Nullable OlapBuilderTimeWizardHierarchyLevel model) {
        // Super runs all four hooks first, so these GROUP_PROPS fields come after the name group.
        super.doSetupProperties(context, modelOwner, model);

        UxBabylonService babylon = context.getUxBabylonService();
        addProperty(context, GROUP_PROPS, OlapBuilderTimeWizardHierarchyLevel.TYPE, UxFieldTypes.ENUM(babylon, OlapLevelType.class), true, false, false);
        addProperty(context, GROUP_PROPS, OlapBuilderTimeWizardHierarchyLevel.NAME_FORMAT, UxFieldTypes.STRING, true, false, false);
        addProperty(context, GROUP_PROPS, OlapBuilderTimeWizardHierarchyLevel.USE_INDEX_FOR_KEY, UxFieldTypes.BOOLEAN, true, false, false);
        addProperty(context, GROUP_PROPS, OlapBuilderTimeWizardHierarchyLevel.ORDER_KIND, UxFieldTypes.ENUM(babylon, OlapMemberOrderKind.class), true, false, false);
        // FROM and TO are separate DATE_TIME fields. Nothing here checks that FROM comes before
        // TO.
        addProperty(context, GROUP_PROPS, OlapBuilderTimeWizardHierarchyLevel.FROM, UxFieldTypes.DATE_TIME, true, false, false);
        addProperty(context, GROUP_PROPS, OlapBuilderTimeWizardHierarchyLevel.TO, UxFieldTypes.DATE_TIME, true, false, false);
    }

    /**
     * Delegates only, so a time-wizard level shows no constraint fields.
     */
    @Override
    protected void doSetupConstraintsProps(UxQueryContext context,
                                           @Nullable Object modelOwner,
                                           @Nullable OlapBuilderTimeWizardHierarchyLevel model) {
        super.doSetupConstraintsProps(context, modelOwner, model);
    }

    @Override
    protected void doSetupAdvancedProps(UxQueryContext context,
                                        @Nullable Object modelOwner,
                                        @Nullable OlapBuilderTimeWizardHierarchyLevel model) {
        super.doSetupAdvancedProps(context, modelOwner, model);
    }
}
