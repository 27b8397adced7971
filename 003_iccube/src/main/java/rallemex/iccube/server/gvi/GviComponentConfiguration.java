/*
 * Holds the GVI endpoint settings that JAXB reads from XML: a URL, a list of filter names, a CSRF
 * switch and a compression flag. validate() rejects a missing or blank URL, a missing or empty
 * filter list, or any blank filter entry with a COMPONENT_IS_MISSING error. getUrl() assumes the
 * URL is non-null, so it relies on validation having passed.
 */
package rallemex.iccube.server.gvi;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.configuration.OlapConfigurationErrorCode;
import rallemex.iccube.configuration.OlapConfigurationException;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.Serializable;
import java.util.List;

@XmlRootElement(name = "gviComponentConfiguration")
public class GviComponentConfiguration {
  @XmlElement(name = "url", required = true)
  private String url;

  @XmlElement(name = "csrfOff", required = false)
  private boolean csrfOff;

  /**
   * Stays true when the element is absent, because JAXB keeps the field initializer from the
   * no-arg constructor.
   */
  @XmlElement(name = "enableCompression", required = false)
  private boolean enableCompression = true;

  @XmlElement(name = "filter", required = true)
  private List<String> filters;

  /**
   * Protected constructor for JaxB.
   */
  protected GviComponentConfiguration() {
    /* nothing to do */
  }

  /**
   * Validate component configuration.
   */
  public void validate() throws OlapConfigurationException {
    if (this.url == null || CdStringUtils.isNullOrBlank(this.url)) {
      throw new OlapConfigurationException(OlapConfigurationErrorCode.COMPONENT_IS_MISSING, new Serializable[]{"url"});
    } else if (this.filters == null || this.filters.isEmpty()) {
      throw new OlapConfigurationException(OlapConfigurationErrorCode.COMPONENT_IS_MISSING, new Serializable[]{"GVI authentication filter"});
    } else {
      // Each entry is checked on its own, so a list like ["a", " "] fails on the second item.
      for (var filter : this.filters) {
        if (CdStringUtils.isNullOrBlank(filter)) {
          throw new OlapConfigurationException(OlapConfigurationErrorCode.COMPONENT_IS_MISSING, new Serializable[]{"GVI authentication filter"});
        }
      }
    }
  }

  /**
   * @return URL for GVI protocol.
   */
  public String getUrl() {
    return this.url.trim(); // be sure no trailing/leading spaces
  }

  /**
   * @return GVI filter configuration.
   */
  public List<String> getFilterConfiguration() {
    return this.filters;
  }

  /**
   * @return Check if CSRF to be used.
   */
  public boolean isWithCSRF() {
    // Inverts the stored flag: an absent csrfOff element leaves it false, so CSRF is on by
    // default.
    return !this.csrfOff;
  }
}
