/*
 * Holds the JAXB-bound XML configuration of the authorization service, which is a required service
 * class name plus optional name/value params. validate rejects a missing or blank class name and
 * replaces variables in each param value in place. It should therefore run before
 * createServiceConfiguration hands the params out. The returned IOlapServiceConfiguration calls
 * getParams on every lookup instead of keeping a snapshot.
 */
package rallemex.iccube.server.authorization;

import rallemex.common.configuration.CdConfigurationUtils;
import rallemex.iccube.configuration.OlapConfigurationErrorCode;
import rallemex.iccube.configuration.OlapConfigurationException;
import rallemex.iccube.pub.common.IOlapServiceConfiguration;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

@XmlRootElement(name = "icCubeAuthorizationService")
public class IcCubeAuthorizationServiceConfiguration {
  @XmlElement(name = "service-class", required = true)
  private String serviceClass;

  @XmlElement(name = "param", required = false)
  private List<Param> params;

  @SuppressWarnings("UnusedDeclaration")
  @XmlType(name = "paramType", namespace = "icCubeAuthorization")
  @XmlRootElement(name = "param")
  public static class Param {
    @XmlElement(name = "name", required = true)
    private String name;

    @XmlElement(name = "value", required = true)
    private String value;

    public Param() {
    }

    public Param(String name, String value) {
      this.name = name;
      this.value = value;
    }

    public String getName() {
      return name;
    }

    public String getValue() {
      return value;
    }
  }

  @SuppressWarnings("UnusedDeclaration")
  public IcCubeAuthorizationServiceConfiguration() {
  }

  public IcCubeAuthorizationServiceConfiguration(String serviceClass) {
    this.serviceClass = serviceClass;
  }

  public void validate() throws OlapConfigurationException {
    // Because of trim(), a class name made only of spaces counts as missing.
    if ((serviceClass == null) || serviceClass.trim().isEmpty()) {
      throw new OlapConfigurationException(OlapConfigurationErrorCode.COMPONENT_IS_MISSING, "Authorization service : service-class");
    }

    if (params != null) {
      for (Param param : params) {
        // Each value is overwritten in place with its substituted form, so readers see only the
        // substituted text afterwards.
        param.value = CdConfigurationUtils.substVars(param.value);
      }
    }
  }

  public String getServiceClass() {
    return serviceClass;
  }

  public List<Param> getParams() {
    // Returns the live list when params exist and an empty list when none were bound, so callers
    // never get null.
    return (params == null ? Collections.emptyList() : params);
  }

  public IOlapServiceConfiguration createServiceConfiguration() {
    return new IOlapServiceConfiguration() {
      @Override
      public List<String> getConfigurationProperties() {
        // Names come back in XML order, with duplicates and null names included.
        List<String> names = new ArrayList<>();
        for (Param param : getParams()) {
          names.add(param.getName());
        }
        return names;
      }

      @Override
      @Nullable
      public String getConfigurationProperty(String name) {
        for (Param param : getParams()) {
          // The first param with an equal name wins, params without a name never match, and an
          // unknown name yields null.
          if ((param.name != null) && param.name.equals(name)) {
            return param.value;
          }
        }
        return null;
      }
    };
  }
}
