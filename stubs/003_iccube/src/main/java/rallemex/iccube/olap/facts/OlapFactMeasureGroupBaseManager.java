// Stand-in for the OLAP engine's OlapFactMeasureGroupBaseManager: the engine is not part of this build.
package rallemex.iccube.olap.facts;

import rallemex.iccube.olap.entity.dimension.OlapDimension;

/**
 * The facts of a measure group, loaded by the engine (not part of this build).
 */
public abstract class OlapFactMeasureGroupBaseManager {

    public abstract String getMeasureGroupName();

    public abstract long sizeInRows();

    public abstract long sizeInRowsEx();

    public abstract int partitionCount();

    public abstract boolean containsDimension(OlapDimension dimension);
}
