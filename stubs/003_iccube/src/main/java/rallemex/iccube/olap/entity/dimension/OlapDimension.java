// Stand-in for the OLAP engine's OlapDimension: the engine is not part of this build.
package rallemex.iccube.olap.entity.dimension;

import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.entity.hierarchy.OlapHierarchy;
import rallemex.iccube.olap.entity.member.OlapMember;
import rallemex.iccube.olap.entity.permissions.IOlapDimensionPermission;
import rallemex.iccube.olap.entity.permissions.IOlapDimensionsPermission;
import rallemex.iccube.olap.schema.OlapSchema;

/**
 * A dimension of a loaded schema, built from the data by the engine (not part of this build).
 */
public abstract class OlapDimension {

    public abstract OlapSchema getSchema();

    public abstract String getNameX();

    public abstract String getName(OlapNameContext context);

    public abstract String getUniqueName(OlapNameContext context);

    public abstract String getCaption(Locale locale, OlapNameContext context);

    @Nullable
    public abstract String getDescription(Locale locale);

    public abstract boolean isMeasures();

    public abstract boolean isFactIndexing();

    public abstract boolean isAlwaysVisibleReporting();

    public abstract int getTupleDimensionalityIndex();

    public abstract int getMemberCount();

    public abstract long rowCount();

    public abstract OlapHierarchy getBaseHierarchy();

    public abstract List<OlapHierarchy> getHierarchies();

    public abstract List<OlapHierarchy> getHierarchies(IOlapDimensionPermission permission);

    public abstract List<OlapHierarchy> getHierarchies(IOlapDimensionsPermission permission);

    public abstract int getHierarchyCount(IOlapDimensionsPermission permission);

    @Nullable
    public abstract OlapMember getUnknownMemberForFacts();
}
