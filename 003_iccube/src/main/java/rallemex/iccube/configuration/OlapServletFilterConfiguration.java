package rallemex.iccube.configuration;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;

/**
 * A servlet filter of icCube.xml (as in a web.xml): its name, its class and its init parameters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapServletFilterConfiguration {

    @XmlElement(name = "filter-name", required = true)
    private String filterName;

    @XmlElement(name = "filter-class", required = true)
    private String filterClass;

    @XmlElement(name = "init-param", required = false)
    private List<InitParam> initParams = new ArrayList<>();

    public void validate() throws OlapConfigurationException {
        if (filterName == null || filterName.isBlank()) {
            throw new OlapConfigurationException(OlapConfigurationErrorCode.PROPERTY_IS_MISSING, "filter-name");
        }
        if (filterClass == null || filterClass.isBlank()) {
            throw new OlapConfigurationException(OlapConfigurationErrorCode.PROPERTY_IS_MISSING, "filter-class");
        }
        filterName = filterName.trim();
        filterClass = filterClass.trim();
    }

    public String getFilterName() {
        return filterName;
    }

    public String getFilterClass() {
        return filterClass;
    }

    public List<InitParam> getInitParams() {
        return initParams != null ? initParams : new ArrayList<>();
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class InitParam {

        @XmlElement(name = "param-name", required = true)
        private String name;

        @XmlElement(name = "param-value", required = false)
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value != null ? value : "";
        }
    }
}
