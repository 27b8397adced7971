// Stand-in for the OLAP engine's OlapTimeDimension: the engine is not part of this build.
package rallemex.iccube.olap.entity.special.time;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

import rallemex.iccube.olap.entity.dimension.OlapDimension;

/**
 * A time dimension (with the locale of its date names).
 */
public abstract class OlapTimeDimension extends OlapDimension {

    @Nullable
    public abstract Locale getLocale();
}
