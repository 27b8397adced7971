/*
 * Builds the property list an editor shows for a hierarchy level. doSetupProperties runs four
 * hooks in a fixed order: name, constraints, member, then advanced. Each hook is empty here, so a
 * subclass adds fields only by overriding the hooks it needs. The public group keys let every
 * subclass place its properties in the same named groups. Owner and model may both be null, so no
 * step here reads them.
 */
package rallemex.iccube.ux.builder.queries.level.modeltypes;

import rallemex.iccube.builder.model.impl.hierarchy.IOlapBuilderBaseHierarchyLevelDef;
import rallemex.iccube.ux.common.model.UxModelType;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

public abstract class UxBuilderBaseHierarchyLevelModelType<LEVEL extends IOlapBuilderBaseHierarchyLevelDef>
        extends UxModelType<LEVEL> {

    /**
     * Setup-info flag key, not a group. Subclasses test it with setup.is(NAME_WRITE) and pass the
     * negated result as the second boolean when adding the NAME property.
     */
    public static final String NAME_WRITE = "NAME_WRITE";

    /**
     * Group keys passed as the second argument of addProperty. Properties added under the same key
     * fall into one group, whichever hook adds them.
     */
    public static final String GROUP_NAME = "group.levelName";
    public static final String GROUP_PROPS = "group.levelProps";
    public static final String GROUP_CONSTRAINTS = "group.levelConstraints";
    public static final String GROUP_MEMBER_PROPS = "group.levelMemberProps";
    public static final String GROUP_MEMBER_ATTRIBUTES = "group.levelMemberAttributes";
    public static final String GROUP_ADVANCED = "group.levelAdvanced";

    protected UxBuilderBaseHierarchyLevelModelType(String persistentId,
                                                   Class<LEVEL> serverModelClass) {
        super(persistentId, serverModelClass);
    }

    /**
     * The call order below fixes the order in which groups are filled. A subclass that calls super
     * first and then adds GROUP_PROPS entries gets those after all four hook groups.
     */
    @Override
    protected void doSetupProperties(UxQueryContext context,
                                     @Nullable Object modelOwner,
                                     @Nullable LEVEL model) {
        doSetupNameProps(context, modelOwner, model);
        doSetupConstraintsProps(context, modelOwner, model);
        doSetupMemberProps(context, modelOwner, model);
        doSetupAdvancedProps(context, modelOwner, model);
    }

    /**
     * Hooks are empty defaults that overrides extend by calling super first. Model and owner can
     * be null when no concrete level is being edited.
     */
    protected void doSetupNameProps(UxQueryContext context,
                                    @Nullable Object modelOwner,
                                    @Nullable LEVEL model) {
    }

    protected void doSetupConstraintsProps(UxQueryContext context,
                                           @Nullable Object modelOwner,
                                           @Nullable LEVEL model) {
    }

    protected void doSetupMemberProps(UxQueryContext context,
                                      @Nullable Object modelOwner,
                                      @Nullable LEVEL model) {
    }

    protected void doSetupAdvancedProps(UxQueryContext context,
                                        @Nullable Object modelOwner,
                                        @Nullable LEVEL model) {
    }
}
