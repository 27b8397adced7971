// Stand-in for the OLAP engine's OlapLevel: the engine is not part of this build.
package rallemex.iccube.olap.entity.level;

import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

import rallemex.iccube.enums.OlapLevelType;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.entity.dimension.OlapDimension;
import rallemex.iccube.olap.entity.hierarchy.OlapHierarchy;
import rallemex.iccube.olap.entity.member.OlapMember;
import rallemex.iccube.olap.entity.properties.member.OlapUserDefinedMemberProperty;
import rallemex.iccube.olap.entity.set.OlapTupleSet;
import rallemex.iccube.olap.eval.filter.dimension.OlapMemberFilter;

/**
 * A level of a hierarchy, built from the data by the engine (not part of this build).
 */
public abstract class OlapLevel {

    public abstract OlapDimension getDimension();

    public abstract OlapHierarchy getHierarchy();

    public abstract String getNameX();

    public abstract String getName(OlapNameContext context);

    public abstract String getUniqueName(OlapNameContext context);

    public abstract String getCaption(Locale locale, OlapNameContext context);

    @Nullable
    public abstract String getDescription(Locale locale);

    public abstract int getDepth();

    public abstract boolean isAll();

    public abstract boolean isHollow();

    @Nullable
    public abstract OlapLevel getHollowLevel();

    @Nullable
    public abstract OlapLevel getNextLevel();

    @Nullable
    public abstract OlapLevelType getLevelType();

    public abstract boolean isStringKeyUpperCase();

    public abstract boolean hasOneRelationWithBase(OlapHierarchy hierarchy);

    public abstract Object getKeyForReportingMetaInfo();

    public abstract Object getMemberPropertiesForReportingMetaInfo();

    public abstract List<OlapUserDefinedMemberProperty> getMemberProperties(@Nullable OlapMemberFilter filter);

    public abstract int getMemberCount();

    public abstract int getMemberCount(@Nullable OlapMemberFilter filter);

    public abstract OlapTupleSet<OlapMember> getMembers(@Nullable OlapMemberFilter filter);
}
