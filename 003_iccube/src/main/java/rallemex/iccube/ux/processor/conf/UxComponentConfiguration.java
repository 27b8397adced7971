/*
 * Top-level UX component settings bound from XML, with up to three optional sections: static,
 * ux-api and api, the last two sharing one type. validate checks only the sections that are
 * present, so an absent section is accepted, and its getter returns null.
 */
package rallemex.iccube.ux.processor.conf;

import rallemex.iccube.configuration.OlapConfigurationException;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.Nullable;

@XmlRootElement(name = "uxComponentConfiguration")
public class UxComponentConfiguration {

  @XmlElement(name = "static", required = false)
  @Nullable
  private UxStaticComponentConfiguration staticConf;
  @XmlElement(name = "ux-api", required = false)
  @Nullable
  private UxApiComponentConfiguration apiConf;             // ic3ux configuration
  @XmlElement(name = "api", required = false)
  @Nullable
  private UxApiComponentConfiguration restApiConf;        // public rest api configuration

  /**
   * Sections are checked in the order static, ux-api, api, and the first exception thrown stops
   * the remaining checks.
   */
  public void validate()
    throws OlapConfigurationException {
    if ( staticConf != null ) {
      staticConf.validate();
    }
    if ( apiConf != null ) {
      apiConf.validate();
    }
    if ( restApiConf != null ) {
      restApiConf.validate();
    }
  }

  @Nullable
  public UxStaticComponentConfiguration getUxStaticConf() {
    return staticConf;
  }

  @Nullable
  public UxApiComponentConfiguration getUxApiConf() {
    return apiConf;
  }

  @Nullable
  public UxApiComponentConfiguration getRestApiConf() {
    return restApiConf;
  }
}
