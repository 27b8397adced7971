/*
 * Settings for the static UX component, bound from XML: required filter names, validated with the
 * same rule as the API sections, plus optional name/value parameters. getInitParameter scans the
 * parameters in document order and returns the value of the first matching name. A later duplicate
 * name is therefore never reached, and the result is null when no parameters are configured or
 * none match.
 */
package rallemex.iccube.ux.processor.conf;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.configuration.OlapConfigurationErrorCode;
import rallemex.iccube.configuration.OlapConfigurationException;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementRef;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.Nullable;

@XmlRootElement(name = "static")
public class UxStaticComponentConfiguration {

  @XmlElementRef(type = UxStaticComponentConfiguration.IParam.class)
  private List<IParam> params;
  @XmlElement(name = "filter", required = true)
  private List<String> filters;

  public void validate()
    throws OlapConfigurationException {
    if ( ( filters == null )
      || filters.isEmpty() ) {
      throw new OlapConfigurationException(OlapConfigurationErrorCode.COMPONENT_IS_MISSING, new Serializable[]{"UX (static) authentication filter"});
    }
    for ( String f : filters ) {
      if ( CdStringUtils.isNullOrBlank(f) ) {
        throw new OlapConfigurationException(OlapConfigurationErrorCode.COMPONENT_IS_MISSING, new Serializable[]{"UX (static) authentication filter"});
      }
    }
  }

  @Nullable
  public String getInitParameter(String name) {
    if ( params != null ) {
      for ( IParam param : params ) {
        // The stored name is the receiver, so a null name argument matches nothing because
        // equals(null) is false.
        if ( param.name.equals(name) ) {
          return param.value;
        }
      }
    }
    return null;
  }

  public List<String> getFilterConfiguration() {
    return filters;
  }

  /**
   * One param element; both children are declared required for binding, and getInitParameter reads
   * the fields directly.
   */
  @XmlRootElement(name = "param")
  public static class IParam {

    @XmlElement(name = "name", required = true)
    private String name;
    @XmlElement(name = "value", required = true)
    private String value;
  }
}
