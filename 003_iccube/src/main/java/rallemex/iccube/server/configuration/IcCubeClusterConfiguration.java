/*
 * Wraps the XML cluster flag. validate() turns it into an OlapClusterConfiguration that
 * asOlapConfiguration() hands out, so validate() must run first or that getter throws.
 */
package rallemex.iccube.server.configuration;

import rallemex.iccube.configuration.OlapConfigurationException;
import rallemex.iccube.directories.OlapClusterConfiguration;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "clusterConfiguration")
public class IcCubeClusterConfiguration
{
    @XmlAttribute(name = "active", required = true)
    private boolean active;

    /**
     * Written only by validate() and volatile, so a thread reading it after validation sees the
     * built object.
     */
    private volatile OlapClusterConfiguration validated;

    public IcCubeClusterConfiguration()
    {
    }

    public IcCubeClusterConfiguration(boolean active)
    {
        this.active = active;
    }

    public void validate() throws OlapConfigurationException
    {
        validated = new OlapClusterConfiguration(active);
    }

    public boolean isActive()
    {
        return active;
    }

    public OlapClusterConfiguration asOlapConfiguration()
    {
        // Reads the volatile field once into a local so the null check and the value describe the
        // same moment.
        OlapClusterConfiguration v = this.validated;
        if (v == null) {
            throw new RuntimeException("internal error: missing validated cluster configuration");
        }
        return validated;
    }
}
