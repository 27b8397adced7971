package rallemex.iccube.authorization.permissions.role;

import org.jetbrains.annotations.Nullable;

/**
 * A row of the permissions (roles in use) table of the administration screens.
 */
public class UxPermissions {

    private final String uuid;
    private final String roleName;
    private final boolean onTheFly;
    private final @Nullable String lastUsedS;
    private final long totalElapsedMS;

    public UxPermissions(final String uuid, final String roleName, final boolean onTheFly, @Nullable final String lastUsedS, final long totalElapsedMS) {
        this.uuid = uuid;
        this.roleName = roleName;
        this.onTheFly = onTheFly;
        this.lastUsedS = lastUsedS;
        this.totalElapsedMS = totalElapsedMS;
    }

    public String getUUID() {
        return uuid;
    }

    public String getRoleName() {
        return roleName;
    }

    public boolean isOnTheFly() {
        return onTheFly;
    }

    @Nullable
    public String getLastUsedS() {
        return lastUsedS;
    }

    public long getTotalElapsedMS() {
        return totalElapsedMS;
    }
}
