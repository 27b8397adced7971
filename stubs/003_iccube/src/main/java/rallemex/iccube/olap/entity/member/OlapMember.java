// Stand-in for the OLAP engine's OlapMember: the engine is not part of this build.
package rallemex.iccube.olap.entity.member;

import java.util.Locale;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

import rallemex.iccube.builder.type.OlapBuilderInputType;
import rallemex.iccube.cluster.shared.schema.S_NonEmptyBehavior;
import rallemex.iccube.collection.OlapIterator;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.entity.dimension.OlapDimension;
import rallemex.iccube.olap.entity.hierarchy.OlapHierarchy;
import rallemex.iccube.olap.entity.level.OlapLevel;
import rallemex.iccube.olap.entity.properties.cell.OlapCellProperties;
import rallemex.iccube.olap.entity.properties.member.OlapUserDefinedMemberProperty;
import rallemex.iccube.olap.eval.filter.dimension.OlapMemberFilter;

/**
 * A member of a hierarchy, built from the data by the engine (not part of this build).
 */
public abstract class OlapMember {

    /**
     * The key of a member: its values and their types.
     */
    public interface Key {

        @Nullable
        OlapBuilderInputType[] getTypes();
    }

    /**
     * Null-safe equality.
     */
    public static boolean equal(@Nullable final OlapMember m1, @Nullable final OlapMember m2) {
        return Objects.equals(m1, m2);
    }

    public abstract OlapDimension getDimension();

    public abstract OlapHierarchy getHierarchy();

    public abstract OlapLevel getLevel();

    @Nullable
    public abstract OlapMember getParent();

    public abstract String getNameX();

    public abstract String getName(OlapNameContext context);

    public abstract String getUniqueName(OlapNameContext context);

    public abstract String getUserFriendlyUniqueName(OlapNameContext context);

    public abstract String getCaption(Locale locale, OlapNameContext context);

    @Nullable
    public abstract String getDescription(Locale locale);

    @Nullable
    public abstract String getDisplayFolder(Locale locale, OlapNameContext context);

    @Nullable
    public abstract Key getKey();

    public abstract boolean isAll();

    public abstract boolean isMeasure();

    public abstract boolean isDefault(@Nullable OlapMemberFilter filter);

    public abstract boolean isCreatedUnknownMember();

    public abstract boolean isFactHollow();

    public abstract boolean isStructuralFactHollow();

    public abstract OlapMember getFactIndexingMember();

    @Nullable
    public abstract String getMeasureGroupName();

    @Nullable
    public abstract String getAssociatedMeasureGroup();

    @Nullable
    public abstract OlapCellProperties getCellProperties();

    @Nullable
    public abstract S_NonEmptyBehavior getDefinedNonEmptyBehavior();

    @Nullable
    public abstract Object getPropertyValue(@Nullable OlapMemberFilter filter, OlapUserDefinedMemberProperty property);

    public abstract OlapIterator<OlapMember> getChildren(@Nullable OlapMemberFilter filter);

    public abstract int getXmlaChildrenCardinality(@Nullable OlapMemberFilter filter);

    public abstract int getXmlaDescendantsCardinality(@Nullable OlapMemberFilter filter);
}
