// Stand-in for the OLAP engine's OlapCellProperties: the engine is not part of this build.
package rallemex.iccube.olap.entity.properties.cell;

import org.jetbrains.annotations.Nullable;

/**
 * The cell properties defined on a measure (e.g. empty is zero, cached).
 */
public abstract class OlapCellProperties {

    @Nullable
    public abstract Boolean isCached();

    public abstract boolean isEmptyIsZeroDefined();

    public abstract boolean isEmptyIsZero();
}
