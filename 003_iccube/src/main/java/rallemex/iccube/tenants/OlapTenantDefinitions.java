package rallemex.iccube.tenants;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The tenants (file icCubeTenants.icc-tenants).
 */
@XmlRootElement(name = "icCubeTenants")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapTenantDefinitions {

    public static final int CURRENT_VERSION = 1;

    @XmlAttribute(name = "version")
    private @Nullable Integer version = CURRENT_VERSION;

    @XmlElement(name = "tenant")
    private @Nullable List<OlapTenantDefinition> tenants;

    public OlapTenantDefinitions() {
    }

    public OlapTenantDefinitions(final List<OlapTenantDefinition> tenants) {
        this.tenants = new ArrayList<>(tenants);
    }

    /**
     * The (modifiable) tenants.
     */
    public List<OlapTenantDefinition> getTenantDefinitions() {
        if (tenants == null) {
            tenants = new ArrayList<>();
        }
        return tenants;
    }

    public int size() {
        return getTenantDefinitions().size();
    }

    public void addTenantDefinition(final OlapTenantDefinition tenant) {
        getTenantDefinitions().add(tenant);
    }

    @Nullable
    public OlapTenantDefinition getTenantDefinitionByUUID(@Nullable final String uuid) {
        for (final OlapTenantDefinition tenant : getTenantDefinitions()) {
            if (uuid != null && uuid.equals(tenant.getUUID())) {
                return tenant;
            }
        }
        return null;
    }

    @Nullable
    public OlapTenantDefinition getTenantDefinitionByName(@Nullable final String name) {
        for (final OlapTenantDefinition tenant : getTenantDefinitions()) {
            if (name != null && name.equals(tenant.getName())) {
                return tenant;
            }
        }
        return null;
    }

    /**
     * Replaces the tenant with the same UUID (added if none).
     */
    public void replaceTenantDefinition(final OlapTenantDefinition tenant) {
        final List<OlapTenantDefinition> all = getTenantDefinitions();
        for (int ii = 0; ii < all.size(); ii++) {
            final String uuid = all.get(ii).getUUID();
            if (uuid != null && uuid.equals(tenant.getUUID())) {
                all.set(ii, tenant);
                return;
            }
        }
        all.add(tenant);
    }

    /**
     * @return the deleted tenant (null if none)
     */
    @Nullable
    public OlapTenantDefinition deleteTenantByUUID(final String uuid) {
        final OlapTenantDefinition tenant = getTenantDefinitionByUUID(uuid);
        if (tenant != null) {
            getTenantDefinitions().remove(tenant);
        }
        return tenant;
    }
}
