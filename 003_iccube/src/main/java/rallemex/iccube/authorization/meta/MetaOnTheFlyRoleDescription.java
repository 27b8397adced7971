package rallemex.iccube.authorization.meta;

import rallemex.iccube.pub.role.IOlapOnTheFlyRoleDescription;

import org.jetbrains.annotations.Nullable;

/**
 * On-the-fly role description whose schemas permissions are given as text.
 */
public class MetaOnTheFlyRoleDescription implements IOlapOnTheFlyRoleDescription<MetaAuthorizationDescription> {
    private static final long serialVersionUID = 3045958005612957096L;

    private final @Nullable String tenantName;
    private final String userName;
    private final String roleName;
    private final String mdxRoleName;
    private final String docsRoleName;
    private final MetaAuthorizationDescription description;
    private final @Nullable String dashboards;
    private final @Nullable String docs;
    private final @Nullable String ai;

    public MetaOnTheFlyRoleDescription(@Nullable final String tenantName, final String userName, final String roleName, final String mdxRoleName,
                                       final String docsRoleName, final MetaAuthorizationDescription description,
                                       @Nullable final String dashboards, @Nullable final String docs, @Nullable final String ai) {
        this.tenantName = tenantName;
        this.userName = userName;
        this.roleName = roleName;
        this.mdxRoleName = mdxRoleName;
        this.docsRoleName = docsRoleName;
        this.description = description;
        this.dashboards = dashboards;
        this.docs = docs;
        this.ai = ai;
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
    public MetaAuthorizationDescription getSchemasDescription() {
        return description;
    }

    @Override
    public String getSchemasDefinition() {
        return description.getSchemasPermissions();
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
