package rallemex.iccube.pub.role;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * The permissions of a user given with the request instead of a role definition: the role used as template (applications)
 * and the schemas/dashboards/docs/AI permissions (flat text definitions; null: those of the template role).
 *
 * @param <T> the description of the schemas permissions
 */
public interface IOlapOnTheFlyRoleDescription<T extends Serializable> extends Serializable {

    @Nullable
    String getTenantName();

    String getUserName();

    String getRoleName();

    String getMdxRoleName();

    String getDocsRoleName();

    T getSchemasDescription();

    /**
     * The schemas permissions (flat text).
     */
    String getSchemasDefinition();

    @Nullable
    String getDashboards();

    @Nullable
    String getDocs();

    @Nullable
    String getAI();

    /**
     * Identifies the permissions: two descriptions with the same key give the same permissions.
     */
    default String getKey() {
        return getTenantName() + "\u0000" + getRoleName() + "\u0000" + getMdxRoleName() + "\u0000" + getDocsRoleName() + "\u0000"
                + getSchemasDefinition() + "\u0000" + getDashboards() + "\u0000" + getDocs() + "\u0000" + getAI();
    }
}
