package rallemex.iccube.server.http;

import rallemex.iccube.configuration.OlapConfigurationException;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.List;

import org.eclipse.jetty.server.ForwardedRequestCustomizer;
import org.jetbrains.annotations.Nullable;

/**
 * Bound by JAXB: the HTTP/HTTPS connectors, the thread pool and the session settings of the Jetty
 * server. A port of -1 disables that connector; a size or timeout of -1 keeps the Jetty default.
 */
@XmlRootElement(name = "httpComponentConfiguration")
public class IcCubeHttpComponentConfiguration {

    @XmlElement(name = "hostName", required = false)
    @Nullable
    private String hostName;

    @XmlElement(name = "portNumber", required = false)
    private int portNumber = -1;

    @XmlElement(name = "sslPortNumber", required = false)
    private int sslPortNumber = -1;

    /**
     * In seconds.
     */
    @XmlElement(name = "idleTimeout", required = false)
    private int idleTimeout = -1;

    /**
     * In seconds.
     */
    @XmlElement(name = "sessionTimeout", required = false)
    private int sessionTimeout = -1;

    @XmlElement(name = "requestHeaderSize", required = false)
    private int requestHeaderSize = -1;

    @XmlElement(name = "responseHeaderSize", required = false)
    private int responseHeaderSize = -1;

    @XmlElement(name = "outputBufferSize", required = false)
    private int outputBufferSize = -1;

    @XmlElement(name = "maxFormContentSize", required = false)
    private int maxFormContentSize = -1;

    @XmlElement(name = "enableCompression", required = false)
    private boolean compressionEnabled = false;

    @XmlElement(name = "serverThreadMax", required = false)
    @Nullable
    private Integer serverThreadMax;

    @XmlElement(name = "serverThreadMin", required = false)
    @Nullable
    private Integer serverThreadMin;

    @XmlElement(name = "serverThreadIdleTimeout", required = false)
    @Nullable
    private Integer serverThreadIdleTimeout;

    @XmlElement(name = "serverQueueCapacity", required = false)
    @Nullable
    private Integer serverQueueCapacity;

    @XmlElement(name = "serverQueueGrowBy", required = false)
    @Nullable
    private Integer serverQueueGrowBy;

    @XmlElement(name = "serverQueueMaxCapacity", required = false)
    @Nullable
    private Integer serverQueueMaxCapacity;

    @XmlElement(name = "sslKeyStorePath", required = false)
    @Nullable
    private String sslKeyStorePath;

    @XmlElement(name = "sslKeyStorePassword", required = false)
    @Nullable
    private String sslKeyStorePassword;

    @XmlElement(name = "sslKeyStoreType", required = false)
    @Nullable
    private String sslKeyStoreType;

    @XmlElement(name = "sslKeyManagerPassword", required = false)
    @Nullable
    private String sslKeyManagerPassword;

    @XmlElement(name = "sslTrustStorePath", required = false)
    @Nullable
    private String sslTrustStorePath;

    @XmlElement(name = "sslTrustStorePassword", required = false)
    @Nullable
    private String sslTrustStorePassword;

    @XmlElement(name = "sslTrustStoreType", required = false)
    @Nullable
    private String sslTrustStoreType;

    @XmlElement(name = "includeCipherSuite", required = false)
    @Nullable
    private List<String> includeCipherSuites;

    @XmlElement(name = "excludeCipherSuite", required = false)
    @Nullable
    private List<String> excludeCipherSuites;

    @XmlElement(name = "forwardedRequestConfiguration", required = false)
    @Nullable
    private IcCubeForwardedRequestConfiguration forwardedRequestConfiguration;

    @XmlElement(name = "crossOriginConfiguration", required = false)
    @Nullable
    private IcCubeCrossOriginConfiguration crossOriginConfiguration;

    public void validate() throws OlapConfigurationException {
        if (forwardedRequestConfiguration != null) {
            forwardedRequestConfiguration.validate();
        }
        if (crossOriginConfiguration != null) {
            crossOriginConfiguration.validate();
        }
    }

    @Nullable
    public String getHostName() {
        return hostName;
    }

    public int getPortNumber() {
        return portNumber;
    }

    public int getSslPortNumber() {
        return sslPortNumber;
    }

    public int getIdleTimeout() {
        return idleTimeout;
    }

    public int getSessionTimeout() {
        return sessionTimeout;
    }

    public int getRequestHeaderSize() {
        return requestHeaderSize;
    }

    public int getResponseHeaderSize() {
        return responseHeaderSize;
    }

    public int getOutputBufferSize() {
        return outputBufferSize;
    }

    public int getMaxFormContentSize() {
        return maxFormContentSize;
    }

    public boolean isCompressionEnabled() {
        return compressionEnabled;
    }

    /**
     * The thread and queue getters return the given default when the element is absent.
     */
    public int getServerThreadMax(int defaultValue) {
        return serverThreadMax != null ? serverThreadMax : defaultValue;
    }

    public int getServerThreadMin(int defaultValue) {
        return serverThreadMin != null ? serverThreadMin : defaultValue;
    }

    public int getServerThreadIdleTimeout(int defaultValue) {
        return serverThreadIdleTimeout != null ? serverThreadIdleTimeout : defaultValue;
    }

    public int getServerQueueCapacity(int defaultValue) {
        return serverQueueCapacity != null ? serverQueueCapacity : defaultValue;
    }

    public int getServerQueueGrowBy(int defaultValue) {
        return serverQueueGrowBy != null ? serverQueueGrowBy : defaultValue;
    }

    public int getServerQueueMaxCapacity(int defaultValue) {
        return serverQueueMaxCapacity != null ? serverQueueMaxCapacity : defaultValue;
    }

    @Nullable
    public String getSslKeyStorePath() {
        return sslKeyStorePath;
    }

    @Nullable
    public String getSslKeyStorePassword() {
        return sslKeyStorePassword;
    }

    @Nullable
    public String getSslKeyStoreType() {
        return sslKeyStoreType;
    }

    @Nullable
    public String getSslKeyManagerPassword() {
        return sslKeyManagerPassword;
    }

    @Nullable
    public String getSslTrustStorePath() {
        return sslTrustStorePath;
    }

    @Nullable
    public String getSslTrustStorePassword() {
        return sslTrustStorePassword;
    }

    @Nullable
    public String getSslTrustStoreType() {
        return sslTrustStoreType;
    }

    /**
     * Null when no suite is listed, so Jetty keeps its own list.
     */
    @Nullable
    public String[] getIncludeCipherSuites() {
        return includeCipherSuites == null || includeCipherSuites.isEmpty() ? null : includeCipherSuites.toArray(new String[0]);
    }

    @Nullable
    public String[] getExcludeCipherSuites() {
        return excludeCipherSuites == null || excludeCipherSuites.isEmpty() ? null : excludeCipherSuites.toArray(new String[0]);
    }

    @Nullable
    public IcCubeForwardedRequestConfiguration getForwardedRequestConfiguration() {
        return forwardedRequestConfiguration;
    }

    /**
     * A new customizer built from the forwarded-request section, or null without that section.
     */
    @Nullable
    public ForwardedRequestCustomizer getForwardedRequestCustomizer() {
        return forwardedRequestConfiguration != null ? forwardedRequestConfiguration.asForwardedRequestCustomizer() : null;
    }

    @Nullable
    public IcCubeCrossOriginConfiguration getCrossOriginConfiguration() {
        return crossOriginConfiguration;
    }
}
