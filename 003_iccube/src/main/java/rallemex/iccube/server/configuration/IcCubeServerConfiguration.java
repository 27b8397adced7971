/*
 * Root object of the server XML configuration, unmarshalled by parseFromXml into one field per
 * component section. validate() must run after parsing and before the getters are relied on. It
 * throws COMPONENT_IS_MISSING for absent required sections, validates each optional section that
 * is present, and fills in defaults for the cluster, cancelling and timeout settings. It also
 * requires the HTTP section whenever a web-facing component (UX, reporting, GVI, AI, MCP, print)
 * is configured. Its final step writes a process-wide static buffer size, so validating one
 * instance affects every user of OlapCachingIterator.
 */
package rallemex.iccube.server.configuration;

import rallemex.common.configuration.CdConfigurationUtils;
import rallemex.common.utils.CdStringUtils;
import rallemex.common.xml.CdXmlUtils;
import rallemex.iccube.authorization.permissions.service.OlapOnTheFlyRolePermissionsService;
import rallemex.iccube.collection.olapiterator.cache.OlapCachingIterator;
import rallemex.iccube.configuration.OlapConfigurationErrorCode;
import rallemex.iccube.configuration.OlapConfigurationException;
import rallemex.iccube.configuration.OlapWebAppConfiguration;
import rallemex.iccube.configuration.component.OlapEngineComponentConfiguration;
import rallemex.iccube.configuration.component.OlapUserDefinedProperties;
import rallemex.iccube.configuration.component.properties.OlapProperties;
import rallemex.iccube.directories.OlapDirectoriesConfiguration;
import rallemex.iccube.gwt.server.reporting.component.OlapReportingComponentConfiguration;
import rallemex.iccube.runtime.OlapRuntime;
import rallemex.iccube.server.ai.AIComponentConfiguration;
import rallemex.iccube.server.authentication.IcCubeAuthenticationServiceConfiguration;
import rallemex.iccube.server.authorization.IcCubeAuthorizationServiceConfiguration;
import rallemex.iccube.server.bigbrother.IcBigBrotherMgrConfigurations;
import rallemex.iccube.server.gvi.GviComponentConfiguration;
import rallemex.iccube.server.http.IcCubeHttpComponentConfiguration;
import rallemex.iccube.server.mcp.MCPComponentConfiguration;
import rallemex.iccube.server.print.IcCubePrintComponentConfiguration;
import rallemex.iccube.server.xmla.IcCubeXmlaComponentConfiguration;
import rallemex.iccube.ux.processor.conf.UxComponentConfiguration;

import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlTransient;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.Nullable;

@XmlRootElement(name = "icCubeConfiguration")
public class IcCubeServerConfiguration
{
    public static final String IC_CUBE_LOG_DIRECTORY = "icCube.logDirectory";
    public static final String CONFIGURATION_FILE_ENCODING = "UTF-8";
    public static final String LOG_FILE_ENCODING = "UTF-8";

    /**
     * Shared inactive instance returned by getClusterConfiguration() before validate() has filled
     * the field. It is never validated itself.
     */
    private static final IcCubeClusterConfiguration CLUSTER_INACTIVE = new IcCubeClusterConfiguration(false);

    /**
     * Not read from XML. The constructor always builds it with the on-the-fly role permissions
     * service, so the XML cannot choose the authorization service.
     */
    @XmlTransient
    private final IcCubeAuthorizationServiceConfiguration authorizationService;

    /**
     * The default survives only when the element is absent. The getters below also map a blank
     * value back to "n/a" or to null.
     */
    @XmlElement(name = "id", required = false)
    private String id = "n/a";

    @XmlElement(name = "environment", required = false)
    private IcCubeEnvironmentConfiguration environment;

    @XmlElement(name = "icCubeAuthenticationService", required = true)
    private IcCubeAuthenticationServiceConfiguration authenticationService;

    @XmlElement(name = "webApp", required = false)
    @Nullable
    private OlapWebAppConfiguration webAppConfiguration;

    @XmlElement(name = "icCubeProperties", required = true)
    private IcCubeServerProperties properties;

    @XmlElement(name = "directories", required = true)
    private OlapDirectoriesConfiguration directories;

    @XmlElement(name = "olapEngineComponentConfiguration", required = true)
    private OlapEngineComponentConfiguration olapEngineConfiguration;

    @XmlElement(name = "httpComponentConfiguration", required = false)
    @Nullable
    private IcCubeHttpComponentConfiguration httpConfiguration;

    @XmlElement(name = "xmlaComponentConfiguration", required = false)
    @Nullable
    private IcCubeXmlaComponentConfiguration xmlaConfiguration;

    @XmlElement(name = "uxComponentConfiguration", required = false)
    @Nullable
    private UxComponentConfiguration uxConfiguration;

    @XmlElement(name = "reportingComponentConfiguration", required = false)
    @Nullable
    private OlapReportingComponentConfiguration reportingConfiguration;

    @XmlElement(name = "gviComponentConfiguration", required = false)
    @Nullable
    private GviComponentConfiguration gviConfiguration;

    @XmlElement(name = "aiComponentConfiguration", required = false)
    @Nullable
    private AIComponentConfiguration aiConfiguration;

    @XmlElement(name = "mcpComponentConfiguration", required = false)
    @Nullable
    private MCPComponentConfiguration mcpConfiguration;

    @XmlElement(name = "printComponentConfiguration", required = false)
    @Nullable
    private IcCubePrintComponentConfiguration printConfiguration;

    @XmlElement(name = "mimeTypes", required = false)
    @Nullable
    private IcCubeMimeTypesConfiguration mimeTypesConfiguration;

    @XmlElement(name = "filterConfiguration", required = true)
    private IcCubeServerFilterConfiguration filterConfiguration;

    @XmlElement(name = "cancellingRequestConfiguration", required = false)
    @Nullable
    private IcCubeCancellingRequestConfiguration cancellingRequestConfiguration;

    @XmlElement(name = "timeoutRequestConfiguration", required = false)
    @Nullable
    private IcCubeTimeoutRequestConfiguration timeoutRequestConfiguration;

    @XmlElement(name = "monitoringConfigurations", required = false)
    @Nullable
    private IcBigBrotherMgrConfigurations monitoringConfigurations;

    @XmlElement(name = "multiTenantConfiguration", required = false)
    @Nullable
    private IcCubeMultiTenantConfiguration multiTenantConfiguration;

    @XmlElement(name = "clusterConfiguration", required = false)
    @Nullable
    private IcCubeClusterConfiguration clusterConfiguration;

    /**
     * Bound as an untyped Object, so JAXB keeps whatever it makes of the element's content.
     * Nothing here validates or reads it.
     */
    @XmlElement(name = "aiConfiguration", required = false)
    @Nullable
    private Object aiChatbotConfiguration;

    @XmlElement(name = "userDefinedProperties", required = false)
    @Nullable
    private OlapUserDefinedProperties userDefinedProperties;

    /**
     * Source file, recorded only by parseFromXml. It stays null for instances built any other way.
     */
    @XmlTransient
    @Nullable
    private File xmlFile;

    public IcCubeServerConfiguration()
    {
        authorizationService = new IcCubeAuthorizationServiceConfiguration(
                OlapOnTheFlyRolePermissionsService.class.getName()
        );
    }

    public static IcCubeServerConfiguration parseFromXml(File file) throws JAXBException, IOException
    {
        // The boolean and the encoding are passed through to the project's unmarshalling helper.
        // This method only adds the file reference afterwards.
        IcCubeServerConfiguration configuration = CdXmlUtils.unmarshall(
                true,
                CONFIGURATION_FILE_ENCODING,
                file,
                IcCubeServerConfiguration.class
        );
        configuration.xmlFile = file;

        return configuration;
    }

    @Nullable
    public File getXmlFile()
    {
        return xmlFile;
    }

    /**
     * Order matters. Directories need the runtime and the multi-tenant flag. User-defined
     * properties are validated before the engine, which receives them even when null. The HTTP
     * checks below assume httpConfiguration was already examined. The first failure stops
     * validation and leaves later sections unchecked and without their defaults.
     */
    public void validate(OlapRuntime runtime, boolean withMultiTenant) throws OlapConfigurationException
    {
        //
        // Environment
        //

        if (environment != null) {
            environment.validate();
        }

        //
        // Properties
        //

        if (properties == null) {
            throw new OlapConfigurationException(
                    OlapConfigurationErrorCode.COMPONENT_IS_MISSING,
                    "properties"
            );
        }
        properties.validate();

        //
        // Directories
        //

        if (directories == null) {
            throw new OlapConfigurationException(
                    OlapConfigurationErrorCode.COMPONENT_IS_MISSING,
                    "directories"
            );
        }
        // The multi-tenant mode comes from the caller, not from multiTenantConfiguration, so the
        // two can disagree.
        directories.validate(runtime, withMultiTenant);

        //
        // UserDefinedProperties
        //

        if (userDefinedProperties != null) {
            userDefinedProperties.validate(runtime);
        }

        //
        // OLAP Engine Configuration
        //

        if (olapEngineConfiguration == null) {
            throw new OlapConfigurationException(
                    OlapConfigurationErrorCode.COMPONENT_IS_MISSING,
                    "olapEngineComponentConfiguration"
            );
        }

        // userDefinedProperties may still be null here, since that section is optional.
        olapEngineConfiguration.validate(userDefinedProperties);

        //
        // HTTP Configuration
        //

        if (httpConfiguration != null) {
            httpConfiguration.validate();  // no component has to be checked
        }

        //
        // XMLA Configuration
        //

        if (xmlaConfiguration != null) {
            xmlaConfiguration.validate();  // no component has to be checked
        }

        //
        // UX
        //

        if (uxConfiguration != null) {
            // Each web-facing component depends on the HTTP component. Configuring it without
            // httpComponentConfiguration fails here and reports the HTTP section as missing, not
            // the component itself.
            if (httpConfiguration == null) {
                throw new OlapConfigurationException(
                        OlapConfigurationErrorCode.COMPONENT_IS_MISSING,
                        "httpComponentConfiguration"
                );
            }

            uxConfiguration.validate();
        }

        //
        // Security
        //
        if (authenticationService == null) {
            throw new OlapConfigurationException(
                    OlapConfigurationErrorCode.COMPONENT_IS_MISSING,
                    "authenticationService"
            );
        }
        authenticationService.validate();

        if (authorizationService == null) {
            throw new OlapConfigurationException(
                    OlapConfigurationErrorCode.COMPONENT_IS_MISSING,
                    "authorizationService"
            );
        }
        authorizationService.validate();

        //
        // Reporting
        //

        if (reportingConfiguration != null) {
            if (httpConfiguration == null) {
                throw new OlapConfigurationException(
                        OlapConfigurationErrorCode.COMPONENT_IS_MISSING,
                        "httpComponentConfiguration"
                );
            }

            reportingConfiguration.validate();
        }

        //
        // GVI
        //

        if (gviConfiguration != null) {
            if (httpConfiguration == null) {
                throw new OlapConfigurationException(
                        OlapConfigurationErrorCode.COMPONENT_IS_MISSING,
                        "httpComponentConfiguration"
                );
            }

            gviConfiguration.validate();
        }

        //
        // AI
        //
        if (aiConfiguration != null) {
            if (httpConfiguration == null) {
                throw new OlapConfigurationException(
                        OlapConfigurationErrorCode.COMPONENT_IS_MISSING,
                        "httpComponentConfiguration"
                );
            }

            aiConfiguration.validate();
        }

        //
        // MCP
        //
        if (mcpConfiguration != null) {
            if (httpConfiguration == null) {
                throw new OlapConfigurationException(
                        OlapConfigurationErrorCode.COMPONENT_IS_MISSING,
                        "httpComponentConfiguration"
                );
            }

            mcpConfiguration.validate();
        }

        //
        // Print
        //

        if (printConfiguration != null) {
            if (httpConfiguration == null) {
                throw new OlapConfigurationException(
                        OlapConfigurationErrorCode.COMPONENT_IS_MISSING,
                        "httpComponentConfiguration"
                );
            }

            printConfiguration.validate();
        }

        //
        // Mime Types
        //

        if (mimeTypesConfiguration != null) {
            mimeTypesConfiguration.validate();
        }

        //
        // Monitoring
        //
        if (monitoringConfigurations != null) {
            monitoringConfigurations.validate(runtime);
        }

        //
        // MultiTenant
        //
        if (multiTenantConfiguration != null) {
            multiTenantConfiguration.validate();
        }

        //
        // Clustering
        //
        if (clusterConfiguration == null) {
            // Stores a fresh inactive instance rather than CLUSTER_INACTIVE, so the stored object
            // is validated and its asOlapConfiguration() works.
            clusterConfiguration = new IcCubeClusterConfiguration(false);
        }
        clusterConfiguration.validate();

        //
        // Filter
        //
        if (filterConfiguration == null) {
            throw new OlapConfigurationException(
                    OlapConfigurationErrorCode.COMPONENT_IS_MISSING,
                    "filterConfiguration"
            );
        }
        filterConfiguration.validate();

        //
        // CancellingRequestConfiguration
        //
        if (cancellingRequestConfiguration == null) {
            // After a successful validate() this field is never null, even though the getter is
            // marked nullable. Before validate(), the getter can return null.
            cancellingRequestConfiguration = IcCubeCancellingRequestConfiguration.defaultConfiguration();
        }
        cancellingRequestConfiguration.validate();

        //
        // IcCubeTimeoutRequestConfiguration
        //
        if (timeoutRequestConfiguration == null) {
            // Same defaulting as for cancellation. The timeout class supplies its own defaults.
            timeoutRequestConfiguration = IcCubeTimeoutRequestConfiguration.defaultConfiguration();
        }
        timeoutRequestConfiguration.validate();

        //
        // WebAppConfiguration
        //
        if (webAppConfiguration != null) {
            webAppConfiguration.validate();
        }

        //
        // OlapCachingIterator configuration
        //
        OlapProperties properties = olapEngineConfiguration.getProperties();
        // Static assignment: the most recently validated configuration sets the buffer size for
        // the whole process.
        OlapCachingIterator.MAX_BUFFER_SIZE = properties.getMaxBufferSizeForCachingIterator();
    }

    /**
     * Substitutes variables only in a non-blank id, then falls back to "n/a" if the result is
     * blank. For example, an id element containing only spaces yields "n/a".
     */
    public String getId()
    {
        String validId = this.id;
        if (CdStringUtils.isNotNullAndNotBlank(validId)) {
            validId = CdConfigurationUtils.substVars(validId);
        }

        if (CdStringUtils.isNullOrBlank(validId)) {
            validId = "n/a";
        }
        return validId;
    }

    /**
     * Same substitution as getId(), but a blank result gives null instead of "n/a".
     */
    @Nullable
    public String getNullableId()
    {
        String validId = this.id;
        if (CdStringUtils.isNotNullAndNotBlank(validId)) {
            validId = CdConfigurationUtils.substVars(validId);
        }
        return CdStringUtils.isNotNullAndNotBlank(validId) ? validId : null;
    }

    public String getEnvironmentName()
    {
        // Returns an empty string, never null, when the environment section is absent.
        return environment == null ? "" : environment.getName();
    }

    @Nullable
    public String getEnvironmentColor()
    {
        // Null either when there is no environment section or when it sets no colour.
        return environment == null ? null : environment.getHtmlColor();
    }

    public OlapDirectoriesConfiguration getDirectories()
    {
        return directories;
    }

    public IcCubeServerProperties getProperties()
    {
        return properties;
    }

    public OlapEngineComponentConfiguration getOlapEngineConfiguration()
    {
        return olapEngineConfiguration;
    }

    @Nullable
    public OlapWebAppConfiguration getWebAppConfiguration()
    {
        return webAppConfiguration;
    }

    @Nullable
    public IcCubeHttpComponentConfiguration getHttpConfiguration()
    {
        return httpConfiguration;
    }

    @Nullable
    public IcCubeXmlaComponentConfiguration getXmlaConfiguration()
    {
        return xmlaConfiguration;
    }

    @Nullable
    public UxComponentConfiguration getUxConfiguration()
    {
        return uxConfiguration;
    }

    @Nullable
    public OlapReportingComponentConfiguration getReportingConfiguration()
    {
        return reportingConfiguration;
    }

    @Nullable
    public GviComponentConfiguration getGviConfiguration()
    {
        return gviConfiguration;
    }

    public AIComponentConfiguration getAIConfiguration()
    {
        // When the section is absent, each call returns a new disabled instance, so state changed
        // on it is not kept between calls.
        return aiConfiguration != null ? aiConfiguration : new AIComponentConfiguration(false);
    }

    public MCPComponentConfiguration getMCPConfiguration()
    {
        // Same pattern as the AI getter: a new disabled instance on each call when absent.
        return mcpConfiguration != null ? mcpConfiguration : new MCPComponentConfiguration(false);
    }

    @Nullable
    public IcCubePrintComponentConfiguration getPrintConfiguration()
    {
        return printConfiguration;
    }

    public IcCubeAuthenticationServiceConfiguration getAuthenticationService()
    {
        return authenticationService;
    }

    public IcCubeAuthorizationServiceConfiguration getAuthorizationService()
    {
        return authorizationService;
    }

    @Nullable
    public IcCubeMimeTypesConfiguration getMimeTypesConfiguration()
    {
        return mimeTypesConfiguration;
    }

    public OlapUserDefinedProperties getUserDefinedProperties()
    {
        // A new empty object on each call when the section is absent, so changes made through it
        // are lost.
        return userDefinedProperties == null ? new OlapUserDefinedProperties() : userDefinedProperties;
    }

    public IcCubeServerFilterConfiguration getFilterConfiguration()
    {
        return filterConfiguration;
    }

    @Nullable
    public IcCubeCancellingRequestConfiguration getCancellingRequestConfiguration()
    {
        return cancellingRequestConfiguration;
    }

    @Nullable
    public IcCubeTimeoutRequestConfiguration getTimeoutRequestConfiguration()
    {
        return timeoutRequestConfiguration;
    }

    @Nullable
    public IcBigBrotherMgrConfigurations getMonitoringConfigurations()
    {
        return monitoringConfigurations;
    }

    public boolean isWithMultiTenant()
    {
        // Absent section means not multi-tenant.
        return multiTenantConfiguration != null && multiTenantConfiguration.isActive();
    }

    public boolean isInCluster()
    {
        // Reads the field directly, so it is false both before validation and for a defaulted
        // inactive cluster.
        return clusterConfiguration != null && clusterConfiguration.isActive();
    }

    public IcCubeClusterConfiguration getClusterConfiguration()
    {
        // Before validate() this may return the shared, unvalidated CLUSTER_INACTIVE instance.
        // After validate() it returns the stored, validated one.
        return clusterConfiguration != null ? clusterConfiguration : CLUSTER_INACTIVE;
    }
}
