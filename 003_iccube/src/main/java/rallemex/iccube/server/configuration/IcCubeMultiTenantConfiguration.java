/*
 * Binds the single active flag that turns multi-tenant mode on. There is nothing to validate.
 */
package rallemex.iccube.server.configuration;

import rallemex.iccube.configuration.OlapConfigurationException;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "multiTenantConfiguration")
public class IcCubeMultiTenantConfiguration
{
    @XmlAttribute(name = "active", required = true)
    private boolean active;

    public IcCubeMultiTenantConfiguration()
    {
    }

    public IcCubeMultiTenantConfiguration(boolean active)
    {
        this.active = active;
    }

    /**
     * Has no rules. The flag alone decides isWithMultiTenant() in the server configuration.
     */
    public void validate() throws OlapConfigurationException
    {
    }

    public boolean isActive()
    {
        return active;
    }
}
