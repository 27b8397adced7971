// Stand-in for the OLAP engine's OlapResultCacheKey: the engine is not part of this build.
package rallemex.iccube.olap.eval.cache.result.cache;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

import rallemex.iccube.olap.entity.permissions.IOlapSchemaPermission;
import rallemex.iccube.olap.schema.OlapSchema;

/**
 * What a result cache is for: a schema (as refreshed), a role and its permissions, a locale.
 */
public class OlapResultCacheKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Locale locale;
    private final String roleName;
    private final String schemaName;
    private final String schemaId;
    @Nullable
    private final Date schemaRefreshTime;
    private final transient OlapSchema schema;
    private final transient IOlapSchemaPermission schemaPermission;

    public OlapResultCacheKey(final Locale locale, final String roleName, final OlapSchema schema, final IOlapSchemaPermission schemaPermission) {
        this.locale = locale;
        this.roleName = roleName;
        this.schemaName = schema.getName();
        this.schemaId = schema.getUuid();
        this.schemaRefreshTime = schema.getNullableLastRefreshTime();
        this.schema = schema;
        this.schemaPermission = schemaPermission;
    }

    public Locale getLocale() {
        return locale;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public String getSchemaId() {
        return schemaId;
    }

    @Nullable
    public Date getSchemaRefreshTime() {
        return schemaRefreshTime;
    }

    public OlapSchema getSchema() {
        return schema;
    }

    public IOlapSchemaPermission getSchemaPermission() {
        return schemaPermission;
    }
}
