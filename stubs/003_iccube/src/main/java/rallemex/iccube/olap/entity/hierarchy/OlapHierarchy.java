// Stand-in for the OLAP engine's OlapHierarchy: the engine is not part of this build.
package rallemex.iccube.olap.entity.hierarchy;

import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.entity.dimension.OlapDimension;
import rallemex.iccube.olap.entity.level.OlapLevel;
import rallemex.iccube.olap.entity.member.OlapMember;
import rallemex.iccube.olap.entity.permissions.IOlapHierarchyPermission;
import rallemex.iccube.olap.entity.set.OlapTupleSet;
import rallemex.iccube.olap.eval.filter.dimension.OlapMemberFilter;

/**
 * A hierarchy of a dimension, built from the data by the engine (not part of this build).
 */
public abstract class OlapHierarchy {

    public abstract OlapDimension getDimension();

    public abstract String getNameX();

    public abstract String getName(OlapNameContext context);

    public abstract String getUniqueName(OlapNameContext context);

    public abstract String getCaption(Locale locale, OlapNameContext context);

    @Nullable
    public abstract String getDescription(Locale locale);

    @Nullable
    public abstract String getFolderName();

    @Nullable
    public abstract Locale getLocale();

    public abstract boolean isBase();

    public abstract boolean hasOneRelationWithBase(OlapHierarchy hierarchy);

    @Nullable
    public abstract OlapHierarchy getAttributeOfHierarchy();

    public abstract boolean aggrFactsOnAncestors();

    public abstract int getTupleDimensionalityIndex();

    public abstract int getMemberCount();

    public abstract OlapTupleSet<OlapMember> getMembers();

    @Nullable
    public abstract OlapMember getAllMember();

    @Nullable
    public abstract OlapMember getNullableDefaultMember(@Nullable OlapMemberFilter filter);

    public abstract OlapLevel getFirstLevel();

    public abstract List<OlapLevel> getLevels();

    public abstract List<OlapLevel> getLevels(IOlapHierarchyPermission permission);
}
