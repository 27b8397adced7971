/*
 * JAXB-bound settings for the reporting component. validate is the step that enforces required
 * content and fills in the configuration-type default. It should run once the XML has been
 * unmarshalled and before the getters are relied on.
 */
package rallemex.iccube.gwt.server.reporting.component;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.configuration.OlapConfigurationErrorCode;
import rallemex.iccube.configuration.OlapConfigurationException;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.Nullable;

@XmlRootElement( name = "reportingComponentConfiguration" )
public class OlapReportingComponentConfiguration {

    /**
     * Used both when validate fills an absent value and in the getter, so the result is JS either
     * way.
     */
    private static final OlapReportConfigFileType CONFIG_FILE_TYPE_DEFAULT = OlapReportConfigFileType.JS;

    @XmlElement( name = "url", required = true )
    private List<String> urls;

    @XmlElement( name = "configurationType", required = false )
    private OlapReportConfigFileType configurationType;

    @XmlElement( name = "location", required = false )
    @Nullable
    private OlapReportingLocation location_;

    @XmlElement( name = "reportHtmlLocation", required = false )
    @Nullable
    private String reportHtmlLocation_;

    @XmlElement( name = "reportAppUrl", required = false )
    @Nullable
    private String reportAppUrl_;

    @XmlElement( name = "defaultVersion", required = false )
    @Nullable
    private String defaultVersion_;

    /**
     * The initializer keeps compression on when the element is absent, because JAXB leaves
     * unmapped fields untouched.
     */
    @XmlElement( name = "enableCompression", required = false )
    private boolean enableCompression = true;

    @XmlElement( name = "app-headers", required = false )
    @Nullable
    private OlapReportHeadersConfiguration appHeaders;

    @XmlElement( name = "filter", required = true )
    private List<String> filters;

    protected OlapReportingComponentConfiguration() {
    }

    public void validate() throws OlapConfigurationException {
        // A missing or empty url list fails with the key "url". Otherwise each entry must be
        // non-blank; e.g. a blank second entry fails with "url[1]".
        if ( urls == null || urls.isEmpty() ) {
            throw new OlapConfigurationException( OlapConfigurationErrorCode.COMPONENT_IS_MISSING, new Serializable[]{ "url" } );
        } else {
            if ( configurationType == null ) {
                // The default is written into the field, so after validate the field itself is
                // never null.
                configurationType = CONFIG_FILE_TYPE_DEFAULT;
            }
            for( int ii=0; ii < urls.size(); ii++ ){
                String url = urls.get( ii );
                if ( url == null || CdStringUtils.isNullOrBlank( url ) ) {
                    throw new OlapConfigurationException( OlapConfigurationErrorCode.COMPONENT_IS_MISSING, new Serializable[]{ "url[" + ii + "]" } );
                }
            }

            if ( appHeaders != null ) {
                appHeaders.validate();
            }
        }

        // At least one filter is required, and any blank entry fails with the same key as a
        // missing list.
        if ( filters != null && !filters.isEmpty() ) {
            for( String filter : filters ) {
                if ( CdStringUtils.isNullOrBlank( filter ) ) {
                    throw new OlapConfigurationException( OlapConfigurationErrorCode.COMPONENT_IS_MISSING, new Serializable[]{ "report authentication filter" } );
                }
            }
        } else {
            throw new OlapConfigurationException( OlapConfigurationErrorCode.COMPONENT_IS_MISSING, new Serializable[]{ "report authentication filter" } );
        }
    }

    public List<String> getUrls() {
        return urls;
    }

    public OlapReportConfigFileType getConfigurationType() {
        // Falls back to the default, so the result is non-null even when validate has not run.
        return configurationType != null ? configurationType : CONFIG_FILE_TYPE_DEFAULT;
    }

    public OlapReportingLocation getLocation() {
        // Always DOCS, whatever the location element holds.
        return OlapReportingLocation.DOCS;
    }

    public OlapReportHeadersConfiguration getAppHeaders() {
        // Returns the shared EMPTY instance when no app-headers element is configured, so callers
        // can iterate its headers without a null check.
        if ( appHeaders == null ) {
            return OlapReportHeadersConfiguration.EMPTY;
        }
        return appHeaders;
    }

    public List<String> getFilterConfiguration() {
        return filters;
    }

}
