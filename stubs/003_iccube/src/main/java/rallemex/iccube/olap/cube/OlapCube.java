// Stand-in for the OLAP engine's OlapCube: the engine is not part of this build.
package rallemex.iccube.olap.cube;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.entity.cmember.OlapCalculatedMemberManager;
import rallemex.iccube.olap.entity.dimension.OlapDimension;
import rallemex.iccube.olap.entity.dimension.OlapDimensionMeta;
import rallemex.iccube.olap.entity.dimension.OlapMeasuresDimension;
import rallemex.iccube.olap.entity.member.OlapMeasureMember;
import rallemex.iccube.olap.entity.permissions.IOlapCubePermission;
import rallemex.iccube.olap.entity.permissions.IOlapDimensionsPermission;
import rallemex.iccube.olap.entity.permissions.IOlapSchemaPermission;
import rallemex.iccube.olap.facts.OlapFactMeasureGroupBaseManager;
import rallemex.iccube.olap.schema.OlapSchema;

/**
 * A cube of a loaded schema. Cubes are built from the data by the engine, which is not part of
 * this build: a schema loaded by this build has none.
 */
public abstract class OlapCube {

    public abstract OlapSchema getSchema();

    public abstract String getNameX();

    public abstract String getName(OlapNameContext context);

    public abstract String getUniqueName(OlapNameContext context);

    public abstract String getCaption(Locale locale, OlapNameContext context);

    public abstract boolean isPerspective();

    public abstract boolean hasPerspective();

    @Nullable
    public abstract OlapPerspectiveCube getPerspective();

    public abstract OlapCalculatedMemberManager getCalcMemberManager();

    public abstract OlapMeasuresDimension getMeasuresDimension();

    public abstract Collection<OlapDimension> getDimensions(IOlapDimensionsPermission permission);

    public abstract Collection<OlapDimension> getOwnDimensionsWithoutMeasures(IOlapDimensionsPermission permission);

    public abstract List<OlapDimensionMeta> getDimensionsMeta(Locale locale, IOlapCubePermission cubePermission,
                                                              IOlapDimensionsPermission dimensionsPermission);

    public abstract Collection<String> getMeasureGroupNames(IOlapCubePermission permission);

    public abstract List<OlapMeasureMember> getMeasuresMembers(IOlapSchemaPermission permission, String measureGroupName);

    public abstract OlapFactMeasureGroupBaseManager getFactManager(String measureGroupName);
}
