// Stand-in for the OLAP engine's schema permissions: the engine is not part of this build.
package rallemex.iccube.olap.entity.permissions;

import java.util.UUID;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.component.naming.OlapRequestNamesContext;
import rallemex.iccube.olap.cube.OlapCube;
import rallemex.iccube.olap.entity.dimension.OlapDimension;
import rallemex.iccube.olap.entity.hierarchy.OlapHierarchy;
import rallemex.iccube.olap.entity.level.OlapLevel;
import rallemex.iccube.olap.eval.filter.dimension.OlapMemberFilter;
import rallemex.iccube.olap.schema.OlapSchema;

/**
 * Schema access by schema name (e.g. a role's +schema / -schema statements): an accessible schema
 * is accessible as a whole; the fine grained (MDX) permissions are applied by the engine, which is
 * not part of this build.
 */
public class OlapSchemasPermissionByName implements IOlapSchemasPermission {

    private final Predicate<String> schemaAuthorized;
    private final Whole whole = new Whole();

    public OlapSchemasPermissionByName(final Predicate<String> schemaAuthorized) {
        this.schemaAuthorized = schemaAuthorized;
    }

    @Override
    public boolean isSchemaAuthorized(final String schemaName) {
        return schemaAuthorized.test(schemaName);
    }

    @Override
    @Nullable
    public IOlapSchemaPermission getSchemaPermissions(final OlapEngineRequestContext context, final OlapSchema schema, final boolean cached) {
        return isSchemaAuthorized(schema.getName()) ? whole : null;
    }

    private static final class Whole implements IOlapSchemaPermission, IOlapCubePermission, IOlapDimensionsPermission,
        IOlapDimensionPermission, IOlapHierarchyPermission {

        private final String uuid = UUID.randomUUID().toString();

        @Override
        public String getUuid() {
            return uuid;
        }

        @Override
        public IOlapCubePermission getCubePermissions(final OlapCube cube) {
            return this;
        }

        @Override
        public IOlapDimensionsPermission getDimensionsPermissions(@Nullable final OlapCube cube) {
            return this;
        }

        @Override
        public boolean isMeasureGroupAuthorized(final String measureGroupName) {
            return true;
        }

        @Override
        public IOlapDimensionPermission getDimensionPermissions(final OlapDimension dimension) {
            return this;
        }

        @Override
        @Nullable
        public OlapMemberFilter getMemberFilter() {
            return null;
        }

        @Override
        public OlapNameContext getNamingContext(final OlapRequestNamesContext requestNamesContext) {
            return requestNamesContext;
        }

        @Override
        public boolean isHierarchyAuthorized(final OlapHierarchy hierarchy) {
            return true;
        }

        @Override
        public IOlapHierarchyPermission getHierarchyPermission(final OlapHierarchy hierarchy) {
            return this;
        }

        @Override
        public boolean isLevelAuthorized(final OlapLevel level) {
            return true;
        }
    }
}
