package rallemex.iccube.authorization.definition.application;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;

import java.io.Serializable;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * A feature of an application (e.g. app.server.users) enabled or not for a role.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapRoleApplicationFeatureDefinition implements Serializable {
    private static final long serialVersionUID = 2376105906633926404L;

    @XmlAttribute(name = "name", required = true)
    private @Nullable String name;

    @XmlAttribute(name = "enabled")
    private boolean enabled;

    @SuppressWarnings("UnusedDeclaration")
    public OlapRoleApplicationFeatureDefinition() {
    }

    public OlapRoleApplicationFeatureDefinition(@Nullable final String name, final boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    @Nullable
    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof OlapRoleApplicationFeatureDefinition that && enabled == that.enabled && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, enabled);
    }
}
