/*
 * Settings for an API component, bound from XML: a list of filter names and a flag that turns CSRF
 * protection off when set. validate requires the list to be present, non-empty and free of blank
 * entries, and fails with COMPONENT_IS_MISSING otherwise. isWithCSRF inverts the flag, so CSRF is
 * on by default because an absent csrfOff element leaves the boolean false.
 */
package rallemex.iccube.ux.processor.conf;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.configuration.OlapConfigurationErrorCode;
import rallemex.iccube.configuration.OlapConfigurationException;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.Serializable;
import java.util.List;

@XmlRootElement(name = "api")
public class UxApiComponentConfiguration {

  @XmlElement(name = "csrfOff", required = false)
  private boolean csrfOff;
  @XmlElement(name = "filter", required = true)
  private List<String> filters;

  public void validate()
    throws OlapConfigurationException {
    if ( ( filters == null )
      || filters.isEmpty() ) {
      throw new OlapConfigurationException(OlapConfigurationErrorCode.COMPONENT_IS_MISSING, new Serializable[]{"UX (api) authentication filter"});
    }
    // A list such as ["a", " "] passes the empty check above but fails here on its blank second
    // entry.
    for ( String f : filters ) {
      if ( CdStringUtils.isNullOrBlank(f) ) {
        throw new OlapConfigurationException(OlapConfigurationErrorCode.COMPONENT_IS_MISSING, new Serializable[]{"UX (api) authentication filter"});
      }
    }
  }

  public List<String> getFilterConfiguration() {
    return filters;
  }

  public boolean isWithCSRF() {
    return ( !csrfOff);
  }
}
