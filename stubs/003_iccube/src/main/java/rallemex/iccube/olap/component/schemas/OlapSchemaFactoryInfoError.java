// Stand-in for the OLAP engine's OlapSchemaFactoryInfoError: the engine is not part of this build.
package rallemex.iccube.olap.component.schemas;

import org.jetbrains.annotations.Nullable;

/**
 * A schema definition file that could not be read.
 */
public class OlapSchemaFactoryInfoError extends Exception {

    public OlapSchemaFactoryInfoError(final String message, @Nullable final Throwable cause) {
        super(message, cause);
    }
}
