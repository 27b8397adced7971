// Stand-in for the OLAP engine's scalar entities: the engine is not part of this build.
package rallemex.iccube.olap.entity.scalar;

import org.jetbrains.annotations.Nullable;

/**
 * A scalar value (string, boolean...) of a tidy table cell.
 */
public abstract class OlapScalarEntity {

    @Nullable
    public abstract Object getValue();
}
