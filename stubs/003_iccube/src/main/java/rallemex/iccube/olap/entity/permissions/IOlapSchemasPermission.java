// Stand-in for the OLAP engine's IOlapSchemasPermission: the engine is not part of this build.
package rallemex.iccube.olap.entity.permissions;

import org.jetbrains.annotations.Nullable;

import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.schema.OlapSchema;

/**
 * The schemas a role may access.
 */
public interface IOlapSchemasPermission {

    /**
     * Null when the role may not access the schema.
     */
    boolean isSchemaAuthorized(String schemaName);

    @Nullable
    IOlapSchemaPermission getSchemaPermissions(OlapEngineRequestContext context, OlapSchema schema, boolean cached);
}
