package rallemex.iccube.authorization.definition.role;

import rallemex.iccube.pub.authorization.IOlapRoleDefinitionProvider;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The roles (file icCubeRoles.icc-roles).
 */
@XmlRootElement(name = "icCubeRoles")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapRoleDefinitions implements IOlapRoleDefinitionProvider {

    public static final int CURRENT_VERSION = 2;

    @XmlAttribute(name = "version")
    private @Nullable Integer version;

    @XmlElement(name = "role")
    private @Nullable List<OlapRoleDefinition> roles;

    public OlapRoleDefinitions() {
    }

    public OlapRoleDefinitions(final List<OlapRoleDefinition> roles) {
        this.version = CURRENT_VERSION;
        this.roles = new ArrayList<>(roles);
    }

    /**
     * Null for the old format (not migrated).
     */
    @Nullable
    public Integer getVersion() {
        return version;
    }

    /**
     * The (modifiable) roles.
     */
    public List<OlapRoleDefinition> getRoleDefinitions() {
        if (roles == null) {
            roles = new ArrayList<>();
        }
        return roles;
    }

    public void addRoleDefinition(final OlapRoleDefinition role) {
        getRoleDefinitions().add(role);
    }

    /**
     * Replaces the role with the same UUID.
     */
    public void replaceRoleDefinition(final OlapRoleDefinition role) {
        final List<OlapRoleDefinition> all = getRoleDefinitions();
        for (int ii = 0; ii < all.size(); ii++) {
            final String uuid = all.get(ii).getUUID();
            if (uuid != null && uuid.equals(role.getUUID())) {
                all.set(ii, role);
                return;
            }
        }
        all.add(role);
    }

    @Override
    @Nullable
    public OlapRoleDefinition getRoleDefinitionByName(final String name) {
        for (final OlapRoleDefinition role : getRoleDefinitions()) {
            if (name.equals(role.getName())) {
                return role;
            }
        }
        return null;
    }
}
