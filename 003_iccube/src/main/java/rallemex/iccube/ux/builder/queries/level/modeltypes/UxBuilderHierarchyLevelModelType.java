/*
 * Describes the properties of a standard hierarchy level. The base class runs the name,
 * constraints, member and advanced hooks, then this doSetupProperties appends GROUP_PROPS entries.
 * Those cover key, name and order columns, with column-name completion tied to the owner
 * dimension's data table, plus ordering and level-type enums. Member properties are always listed.
 * Member attributes are listed only in two cases: when there is neither owner nor model, or when
 * the level belongs to the default hierarchy of a multi-level or advanced dimension.
 */
package rallemex.iccube.ux.builder.queries.level.modeltypes;

import rallemex.iccube.builder.model.def.IOlapBuilderDimensionDef;
import rallemex.iccube.builder.model.def.IOlapBuilderHierarchyDef;
import rallemex.iccube.builder.model.def.IOlapBuilderHierarchyLevelDef;
import rallemex.iccube.builder.model.impl.OlapBuilderAttribute;
import rallemex.iccube.builder.model.impl.OlapBuilderProperty;
import rallemex.iccube.builder.model.impl.dimension.OlapBuilderAdvancedDimension;
import rallemex.iccube.builder.model.impl.dimension.OlapBuilderMultiLevelDimension;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderHierarchyLevel;
import rallemex.iccube.enums.OlapLevelType;
import rallemex.iccube.enums.OlapMemberNotKeyOrder;
import rallemex.iccube.enums.OlapMemberOrderByType;
import rallemex.iccube.enums.OlapMemberOrderKind;
import rallemex.iccube.ux.admin.queries.completion.UxCompleteQueryMeta;
import rallemex.iccube.ux.admin.queries.completion.UxCompletionType;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.model.UxModelTypeSetupInfo;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxBuilderHierarchyLevelModelType extends UxBuilderBaseHierarchyLevelModelType<OlapBuilderHierarchyLevel> {

    /**
     * "hierarchyLevel" is the persistent id this type is registered under, bound to
     * OlapBuilderHierarchyLevel.
     */
    protected UxBuilderHierarchyLevelModelType() {
        super("hierarchyLevel", OlapBuilderHierarchyLevel.class);
    }

    @Override
    protected void doSetupNameProps(UxQueryContext context,
                                    Object modelOwner,
                                    OlapBuilderHierarchyLevel model) {
        super.doSetupNameProps(context, modelOwner, model);

        UxModelTypeSetupInfo setup = context.getModelTypeSetupInfo();
        // UUID comes first in the name group, with its flags fixed at false, true, true.
        addProperty(context, GROUP_NAME, OlapBuilderHierarchyLevel.UUID, UxFieldTypes.STRING, false, true, true);
        // With no setup info, nameWRITE is false and NAME gets true as its second flag. With
        // NAME_WRITE set, that flag becomes false.
        boolean nameWRITE = setup != null && setup.is(NAME_WRITE);
        addProperty(context, GROUP_NAME, OlapBuilderHierarchyLevel.NAME, UxFieldTypes.STRING, true, !nameWRITE, true);
        addProperty(context, GROUP_NAME, OlapBuilderHierarchyLevel.DESCRIPTION, UxFieldTypes.STRING, true, false, false);
    }

    @Override
    protected void doSetupProperties(UxQueryContext context,
                                     @Nullable Object modelOwner,
                                     @Nullable OlapBuilderHierarchyLevel model) {
        // Super runs first, so every GROUP_PROPS property below comes after the name, constraints,
        // member and advanced groups.
        super.doSetupProperties(context, modelOwner, model);

        UxBabylonService babylon = context.getUxBabylonService();
        String schemaName = context.getSchemaName();
        // The table id is taken only when the owner is a dimension definition; for any other or a
        // null owner, uuid is null. The same schema and uuid feed all three column-completion
        // actions below.
        String uuid = modelOwner instanceof IOlapBuilderDimensionDef ? ((IOlapBuilderDimensionDef) modelOwner).getDataTableId() : null;
        addProperty(context, GROUP_PROPS, OlapBuilderHierarchyLevel.KEY_COLS, UxFieldTypes.STRINGS, UxCompleteQueryMeta.createAction(context, UxCompletionType.columnNames, schemaName, uuid), true, true, false, false);
        addProperty(context, GROUP_PROPS, OlapBuilderHierarchyLevel.NAME_COL, UxFieldTypes.STRING, UxCompleteQueryMeta.createAction(context, UxCompletionType.columnNames, schemaName, uuid), true, true, false, true);
        addProperty(context, GROUP_PROPS, OlapBuilderHierarchyLevel.ORDER_KIND, UxFieldTypes.ENUM(babylon, OlapMemberOrderKind.class), true, false, false);
        addProperty(context, GROUP_PROPS, OlapBuilderHierarchyLevel.ORDER_MEMBERSBY_TYPE, UxFieldTypes.ENUM(babylon, OlapMemberOrderByType.class), true, false, true);
        addProperty(context, GROUP_PROPS, OlapBuilderHierarchyLevel.ORDER_MEMBERS_COLUMN, UxFieldTypes.STRING, UxCompleteQueryMeta.createAction(context, UxCompletionType.columnNames, schemaName, uuid), true, true, false, false);
        // Unlike the other enum fields, ORDER_NOKEY takes an extra trailing argument: the name
        // string of OlapMemberNotKeyOrder.LAST.
        addProperty(context, GROUP_PROPS, OlapBuilderHierarchyLevel.ORDER_NOKEY, UxFieldTypes.ENUM(babylon, OlapMemberNotKeyOrder.class), true, false, false, OlapMemberNotKeyOrder.LAST.name());
        addProperty(context, GROUP_PROPS, OlapBuilderHierarchyLevel.LEVEL_TYPE, UxFieldTypes.ENUM(babylon, OlapLevelType.class), true, false, false);
        addProperty(context, GROUP_PROPS, OlapBuilderHierarchyLevel.ATTRIBUTE_NAME_IF_NULL, UxFieldTypes.STRING, true, false, false);
    }

    @Override
    protected void doSetupConstraintsProps(UxQueryContext context,
                                           @Nullable Object modelOwner,
                                           @Nullable OlapBuilderHierarchyLevel model) {
        super.doSetupConstraintsProps(context, modelOwner, model);

        addProperty(context, GROUP_CONSTRAINTS, OlapBuilderHierarchyLevel.NAME_UNIQUE_IN_LEVEL, UxFieldTypes.BOOLEAN, true, false, false);
        addProperty(context, GROUP_CONSTRAINTS, OlapBuilderHierarchyLevel.NAME_UNIQUE_IN_PARENT, UxFieldTypes.BOOLEAN, true, false, false);
        addProperty(context, GROUP_CONSTRAINTS, OlapBuilderHierarchyLevel.KEY_UNIQUE_IN_LEVEL, UxFieldTypes.BOOLEAN, true, false, false);
        addProperty(context, GROUP_CONSTRAINTS, OlapBuilderHierarchyLevel.IGNORE_NAME_COLLISION, UxFieldTypes.BOOLEAN, true, false, false);
    }

    @Override
    protected void doSetupMemberProps(UxQueryContext context,
                                      @Nullable Object modelOwner,
                                      @Nullable OlapBuilderHierarchyLevel model) {
        super.doSetupMemberProps(context, modelOwner, model);

        // Member properties are added whatever the owner, as a MODELS field that gets the current
        // model, possibly null, and a fresh OlapBuilderProperty instance.
        addProperty(
                context,
                GROUP_MEMBER_PROPS,
                OlapBuilderHierarchyLevel.MEMBER_PROPS,
                UxFieldTypes.MODELS(context, null, model, new OlapBuilderProperty(), true, true, false, null),
                null,
                true,
                true,
                false,
                false
        );

        // attributes are shown without any model, or for levels of the owner's default hierarchy
        boolean withAttributes = modelOwner == null && model == null;
        // This branch only runs when withAttributes is still false and a model exists, since
        // contains needs the model. An owner of any other dimension class, or a null owner with a
        // non-null model, leaves attributes hidden.
        if (!withAttributes && model != null && (modelOwner instanceof OlapBuilderMultiLevelDimension || modelOwner instanceof OlapBuilderAdvancedDimension)) {
            // The default hierarchy is fetched through the IOlapBuilderDimensionDef view of the
            // owner.
            IOlapBuilderHierarchyDef hierarchy = ((IOlapBuilderDimensionDef) modelOwner).getDefaultHierarchy();
            // A null hierarchy or a null level list leaves withAttributes false.
            if (hierarchy != null) {
                List<IOlapBuilderHierarchyLevelDef> levels = hierarchy.getLevels();
                if (levels != null) {
                    // Example: the default hierarchy has levels [Year, Month]. Editing Month gives
                    // true; a level of another hierarchy of the same dimension gives false.
                    withAttributes = levels.contains(model);
                }
            }
        }

        if (withAttributes) {
            addProperty(
                    context,
                    GROUP_MEMBER_ATTRIBUTES,
                    OlapBuilderHierarchyLevel.MEMBER_ATTRIBUTES,
                    UxFieldTypes.MODELS(context, null, model, new OlapBuilderAttribute(), true, true, false, null),
                    null,
                    true,
                    true,
                    false,
                    false
            );
        }
    }

    /**
     * Delegates only, so this type adds nothing to the advanced group.
     */
    @Override
    protected void doSetupAdvancedProps(UxQueryContext context,
                                        @Nullable Object modelOwner,
                                        @Nullable OlapBuilderHierarchyLevel model) {
        super.doSetupAdvancedProps(context, modelOwner, model);
    }
}
