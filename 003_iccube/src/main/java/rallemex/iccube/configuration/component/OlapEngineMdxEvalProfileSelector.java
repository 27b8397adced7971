package rallemex.iccube.configuration.component;

import rallemex.iccube.configuration.OlapConfigurationErrorCode;
import rallemex.iccube.configuration.OlapConfigurationException;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * Sends the MDX requests its expression matches (e.g. on the user or the schema) to a profile.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapEngineMdxEvalProfileSelector {

    @XmlAttribute(name = "profile", required = true)
    private String profileName;

    @XmlValue
    private String expression;

    void validate() throws OlapConfigurationException {
        if (profileName == null || profileName.isBlank()) {
            throw new OlapConfigurationException(OlapConfigurationErrorCode.PROPERTY_IS_MISSING, "mdxEvalConfiguration/selector@profile");
        }
        if (expression == null || expression.isBlank()) {
            throw new OlapConfigurationException(OlapConfigurationErrorCode.PROPERTY_IS_MISSING, "mdxEvalConfiguration/selector[" + profileName + "]");
        }
        expression = expression.trim();
    }

    public String getProfileName() {
        return profileName;
    }

    public String getExpression() {
        return expression;
    }
}
