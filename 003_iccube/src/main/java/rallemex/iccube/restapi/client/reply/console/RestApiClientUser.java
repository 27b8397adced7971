/*
 * Immutable holder for a console user: a tenant that may be null, a name and a role, each set once
 * in the constructor and read through getters.
 */
package rallemex.iccube.restapi.client.reply.console;

import org.jetbrains.annotations.Nullable;

public class RestApiClientUser {
    /**
     * Callers of getTenant must check for null before using the value.
     */
    @Nullable
    private final String tenant;
    private final String name;
    private final String role;

    public RestApiClientUser(
        @Nullable String tenant,
        String name,
        String role
    ) {
        this.tenant = tenant;
        this.name = name;
        this.role = role;
    }

    @Nullable
    public String getTenant() {
        return tenant;
    }

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }
}
