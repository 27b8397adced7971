// Stand-in for the OLAP engine's OlapSetDeclaration: the engine is not part of this build.
package rallemex.iccube.olap.eval.set;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

import rallemex.iccube.olap.schema.OlapSchema;

/**
 * A named set declared by a schema script (CREATE SET); created by the MDX engine (not part of
 * this build).
 */
public abstract class OlapSetDeclaration {

    public abstract String getSetName();

    @Nullable
    public abstract String getCubeName();

    @Nullable
    public abstract String getDisplayFolder();

    public abstract String getSetCaption(Locale locale, OlapSchema schema);

    @Nullable
    public abstract String getSetDescription(Locale locale, OlapSchema schema);
}
