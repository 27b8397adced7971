package rallemex.iccube.pub.role;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * On-the-fly role description giving access to a list of schemas.
 */
public class OlapSimpleOnTheFlyRoleDescription implements IOlapOnTheFlyRoleDescription<ArrayList<String>> {
    private static final long serialVersionUID = -838301040768245474L;

    private final @Nullable String tenantName;
    private final String userName;
    private final String roleName;
    private final String mdxRoleName;
    private final String docsRoleName;
    private final ArrayList<String> schemas;
    private final @Nullable String dashboards;
    private final @Nullable String docs;
    private final @Nullable String ai;

    private OlapSimpleOnTheFlyRoleDescription(@Nullable String tenantName, String userName, String roleName, String mdxRoleName, String docsRoleName,
                                              ArrayList<String> schemas, @Nullable String dashboards, @Nullable String docs, @Nullable String ai) {
        this.tenantName = tenantName;
        this.userName = userName;
        this.roleName = roleName;
        this.mdxRoleName = mdxRoleName;
        this.docsRoleName = docsRoleName;
        this.schemas = schemas;
        this.dashboards = dashboards;
        this.docs = docs;
        this.ai = ai;
    }

    public static OlapSimpleOnTheFlyRoleDescription createForSchema(@Nullable final String tenantName, final String userName, final String roleName,
                                                                    final String mdxRoleName, final String docsRoleName, final String[] schemas,
                                                                    @Nullable final String dashboards, @Nullable final String docs, @Nullable final String ai)
            throws OlapOnTheFlyRoleDescriptionException {
        final ArrayList<String> names = new ArrayList<>();
        for (final String schema : schemas) {
            if (schema.isBlank()) {
                continue;
            }
            if (schema.contains("\n")) {
                throw new OlapOnTheFlyRoleDescriptionException(userName, "invalid schema name [" + schema + "]");
            }
            names.add(schema);
        }
        if (names.isEmpty()) {
            throw new OlapOnTheFlyRoleDescriptionException(userName, "missing schemas");
        }
        return new OlapSimpleOnTheFlyRoleDescription(tenantName, userName, roleName, mdxRoleName, docsRoleName, names, dashboards, docs, ai);
    }

    @Override
    public @Nullable String getTenantName() {
        return tenantName;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public String getRoleName() {
        return roleName;
    }

    @Override
    public String getMdxRoleName() {
        return mdxRoleName;
    }

    @Override
    public String getDocsRoleName() {
        return docsRoleName;
    }

    @Override
    public ArrayList<String> getSchemasDescription() {
        return schemas;
    }

    /**
     * Every listed schema with full access.
     */
    @Override
    public String getSchemasDefinition() {
        final List<String> lines = new ArrayList<>();
        lines.add("-schemas");
        for (final String schema : schemas) {
            lines.add("+schema " + schema);
        }
        return String.join("\n", lines);
    }

    @Override
    public @Nullable String getDashboards() {
        return dashboards;
    }

    @Override
    public @Nullable String getDocs() {
        return docs;
    }

    @Override
    public @Nullable String getAI() {
        return ai;
    }
}
