/*
 * Maps an XML forwardedRequestConfiguration element onto a Jetty ForwardedRequestCustomizer, which
 * derives a request's scheme, host and client address from proxy headers.
 * asForwardedRequestCustomizer builds a fresh customizer on each call. It overrides only the
 * settings present in the configuration and leaves Jetty's defaults for the rest.
 */
package rallemex.iccube.server.http;

import rallemex.iccube.configuration.OlapConfigurationException;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import org.eclipse.jetty.server.ForwardedRequestCustomizer;

@XmlRootElement(name="forwardedRequestConfiguration")
public class IcCubeForwardedRequestConfiguration
{
    /**
     * Every field is a reference type, so an absent element stays null and is skipped when
     * building the customizer.
     */
    @XmlElement(name="forwardedOnly")
    private Boolean forwardedOnly;

    @XmlElement(name="proxyAsAuthority")
    private Boolean proxyAsAuthority;

    /**
     * The header fields hold the names of the headers for the customizer to read, not header
     * values.
     */
    @XmlElement(name="forwardedHeader")
    private String forwardedHeader;

    @XmlElement(name="forwardedHostHeader")
    private String forwardedHostHeader;

    @XmlElement(name="forwardedServerHeader")
    private String forwardedServerHeader;

    @XmlElement(name="forwardedProtoHeader")
    private String forwardedProtoHeader;

    @XmlElement(name="forwardedForHeader")
    private String forwardedForHeader;

    @XmlElement(name="forwardedHttpsHeader")
    private String forwardedHttpsHeader;

    @XmlElement(name="forwardedSslSessionIdHeader")
    private String forwardedSslSessionIdHeader;

    @XmlElement(name="forwardedCipherSuiteHeader")
    private String forwardedCipherSuiteHeader;

    public Boolean getForwardedOnly()
    {
        return forwardedOnly;
    }

    public void validate() throws OlapConfigurationException
    {
    }

    /**
     * Returns a new, independent customizer per call, so repeated calls yield separate objects
     * that carry the same settings.
     */
    public ForwardedRequestCustomizer asForwardedRequestCustomizer()
    {
        ForwardedRequestCustomizer customizer = new ForwardedRequestCustomizer();

        if (forwardedOnly != null)
            customizer.setForwardedOnly(forwardedOnly);

        if (proxyAsAuthority != null)
            customizer.setProxyAsAuthority(proxyAsAuthority);

        if (forwardedHeader != null)
            customizer.setForwardedHeader(forwardedHeader);

        if (forwardedHostHeader != null)
            customizer.setForwardedHostHeader(forwardedHostHeader);

        if (forwardedServerHeader != null)
            customizer.setForwardedServerHeader(forwardedServerHeader);

        if (forwardedProtoHeader != null)
            customizer.setForwardedProtoHeader(forwardedProtoHeader);

        if (forwardedForHeader != null)
            customizer.setForwardedForHeader(forwardedForHeader);

        if (forwardedHttpsHeader != null)
            customizer.setForwardedHttpsHeader(forwardedHttpsHeader);

        if (forwardedSslSessionIdHeader != null)
            customizer.setForwardedSslSessionIdHeader(forwardedSslSessionIdHeader);

        if (forwardedCipherSuiteHeader != null)
            customizer.setForwardedCipherSuiteHeader(forwardedCipherSuiteHeader);

        return customizer;
    }

}
