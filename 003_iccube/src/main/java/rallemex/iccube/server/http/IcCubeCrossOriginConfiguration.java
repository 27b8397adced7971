/*
 * Holds cross-origin (CORS) settings bound from an XML crossOriginConfiguration element and
 * applies them to an IcCubeHttpCrossOriginHandler. Every field is optional. configure copies only
 * the values that are present onto the handler, so absent elements keep whatever the handler
 * already has. List-valued settings are stored as one comma-separated string and are split into
 * sets when applied.
 */
package rallemex.iccube.server.http;

import rallemex.iccube.configuration.OlapConfigurationException;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.time.Duration;
import java.util.Set;

import org.eclipse.jetty.util.StringUtil;
import org.jetbrains.annotations.Nullable;

@XmlRootElement(name="crossOriginConfiguration")
public class IcCubeCrossOriginConfiguration
{
    /**
     * Boxed types let a missing XML element stay null, which configure reads as leaving the
     * handler's setting unchanged.
     */
    @XmlElement(name="allowCredentials")
    @Nullable
    private Boolean allowCredentials;

    @XmlElement(name="allowedHeaders")
    @Nullable
    private String allowedHeaders;

    @XmlElement(name="allowedMethods")
    @Nullable
    private String allowedMethods;

    @XmlElement(name="allowedOriginPatterns")
    @Nullable
    private String allowedOriginPatterns;

    @XmlElement(name="allowedTimingOriginPatterns")
    @Nullable
    private String allowedTimingOriginPatterns;

    @XmlElement(name="deliverPreflightRequests")
    @Nullable
    private Boolean deliverPreflightRequests;

    @XmlElement(name="deliverNonAllowedOriginRequests")
    @Nullable
    private Boolean deliverNonAllowedOriginRequests;

    @XmlElement(name="deliverNonAllowedOriginWebSocketUpgradeRequests")
    @Nullable
    private Boolean deliverNonAllowedOriginWebSocketUpgradeRequests;

    @XmlElement(name="exposedHeaders")
    @Nullable
    private String exposedHeaders;

    /**
     * Maximum preflight cache age in seconds; configure turns 600 into a ten-minute Duration.
     */
    @XmlElement(name="preflightMaxAge")
    @Nullable
    private Integer preflightMaxAge;

    public void validate() throws OlapConfigurationException
    {
    }

    /**
     * Each non-null value overrides the handler's matching setting, and string lists are split
     * first; for example, allowedMethods "GET,POST" becomes the set {GET, POST}.
     */
    public void configure(IcCubeHttpCrossOriginHandler handler)
    {
        if (allowCredentials != null)
            handler.setAllowCredentials(allowCredentials);

        if (allowedHeaders != null)
            handler.setAllowedHeaders(split(allowedHeaders));

        if (allowedMethods != null)
            handler.setAllowedMethods(split(allowedMethods));

        if (allowedOriginPatterns != null)
            handler.setAllowedOriginPatterns(split(allowedOriginPatterns));

        if (allowedTimingOriginPatterns != null)
            handler.setAllowedTimingOriginPatterns(split(allowedTimingOriginPatterns));

        if (deliverPreflightRequests != null)
            handler.setDeliverPreflightRequests(deliverPreflightRequests);

        if (deliverNonAllowedOriginRequests != null)
            handler.setDeliverNonAllowedOriginRequests(deliverNonAllowedOriginRequests);

        if (deliverNonAllowedOriginWebSocketUpgradeRequests != null)
            handler.setDeliverNonAllowedOriginWebSocketUpgradeRequests(deliverNonAllowedOriginWebSocketUpgradeRequests);

        if (exposedHeaders != null)
            handler.setExposedHeaders(split(exposedHeaders));

        if (preflightMaxAge != null)
            handler.setPreflightMaxAge(Duration.ofSeconds(preflightMaxAge));
    }

    /**
     * Splits a comma-separated string with Jetty's CSV splitter into an immutable set. A value
     * listed twice, such as "GET,GET", makes Set.of throw IllegalArgumentException, which
     * propagates out of configure.
     */
    private static Set<String> split(String values)
    {
        String[] parts = StringUtil.csvSplit(values);
        return Set.of(parts);
    }

    /**
     * The getters return the raw bound values: null when the element was absent, and lists still
     * as unsplit strings.
     */
    @Nullable
    public Boolean getAllowCredentials()
    {
        return allowCredentials;
    }

    @Nullable
    public String getAllowedHeaders()
    {
        return allowedHeaders;
    }

    @Nullable
    public String getAllowedMethods()
    {
        return allowedMethods;
    }

    @Nullable
    public String getAllowedOriginPatterns()
    {
        return allowedOriginPatterns;
    }

    @Nullable
    public String getAllowedTimingOriginPatterns()
    {
        return allowedTimingOriginPatterns;
    }

    @Nullable
    public Boolean getDeliverPreflightRequests()
    {
        return deliverPreflightRequests;
    }

    @Nullable
    public Boolean getDeliverNonAllowedOriginRequests()
    {
        return deliverNonAllowedOriginRequests;
    }

    @Nullable
    public Boolean getDeliverNonAllowedOriginWebSocketUpgradeRequests()
    {
        return deliverNonAllowedOriginWebSocketUpgradeRequests;
    }

    @Nullable
    public String getExposedHeaders()
    {
        return exposedHeaders;
    }

    @Nullable
    public Integer getPreflightMaxAge()
    {
        return preflightMaxAge;
    }
}
