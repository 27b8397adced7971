/*
 * Holds the JAXB-bound settings for cancelling requests: an active flag plus a period and a
 * timeout, both in seconds. The server configuration substitutes defaultConfiguration() when the
 * XML omits this element, then calls validate(). validate() rejects non-positive period or timeout
 * values, but only when the feature is active.
 */
package rallemex.iccube.server.configuration;

import rallemex.iccube.configuration.OlapConfigurationErrorCode;
import rallemex.iccube.configuration.OlapConfigurationException;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "cancellingRequestConfiguration")
public class IcCubeCancellingRequestConfiguration
{
    @XmlAttribute(name = "active", required = true)
    private boolean active;
    @XmlElement(name = "periodS", required = true)
    private int periodS;
    @XmlElement(name = "timeoutS", required = true)
    private int timeoutS;

    /**
     * No-argument constructor needed by JAXB, which then fills the fields straight from the XML.
     */
    public IcCubeCancellingRequestConfiguration()
    {
    }

    public IcCubeCancellingRequestConfiguration(boolean active, int periodS, int timeoutS)
    {
        this.active = active;
        this.periodS = periodS;
        this.timeoutS = timeoutS;
    }

    /**
     * Default used when the element is absent: active, checked every 60 seconds, with a 30-second
     * timeout.
     */
    public static IcCubeCancellingRequestConfiguration defaultConfiguration()
    {
        return new IcCubeCancellingRequestConfiguration(true, 60, 30);
    }

    public void validate() throws OlapConfigurationException
    {
        // An inactive configuration skips every check, so active="false" with periodS 0 still
        // passes.
        if (!active) {
            return;
        }

        if (periodS <= 0) {
            throw new OlapConfigurationException(
                    OlapConfigurationErrorCode.GENERAL_ERROR,
                    "invalid value for periodS [" + periodS + "]");
        }

        if (timeoutS <= 0) {
            throw new OlapConfigurationException(
                    OlapConfigurationErrorCode.GENERAL_ERROR,
                    "invalid value for timeoutS [" + timeoutS + "]");
        }
    }

    public boolean isActive()
    {
        return active;
    }

    public int getPeriodS()
    {
        return periodS;
    }

    public int getTimeoutS()
    {
        return timeoutS;
    }
}
