package rallemex.iccube.pub.tenant;

import java.io.Serializable;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * A tenant as seen by a principal: its name and its (relative) home directory.
 */
public class OlapTenant implements Serializable {
    private static final long serialVersionUID = 2915546618396420417L;

    private final String name;

    private final @Nullable String directory;

    public OlapTenant(final String name, @Nullable final String directory) {
        this.name = name;
        this.directory = directory;
    }

    /**
     * " [tenant:name]" for the logs; empty without tenant.
     */
    public static String info(@Nullable final OlapTenant tenant) {
        return tenant != null ? " [tenant:" + tenant.getName() + "]" : "";
    }

    public String getName() {
        return name;
    }

    @Nullable
    public String getDirectory() {
        return directory;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof OlapTenant that)) {
            return false;
        }
        return Objects.equals(name, that.name) && Objects.equals(directory, that.directory);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, directory);
    }

    @Override
    public String toString() {
        return name;
    }
}
