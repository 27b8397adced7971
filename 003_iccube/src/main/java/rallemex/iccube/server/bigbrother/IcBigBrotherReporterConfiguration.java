/*
 * Binds one reporter element from XML through JAXB: an optional active attribute, a required class
 * name and a list of name/value params. validate() rewrites each param value in place, so it must
 * run before createParams() for the returned map to hold substituted values.
 */
package rallemex.iccube.server.bigbrother;

import rallemex.common.configuration.CdConfigurationUtils;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.configuration.OlapConfigurationErrorCode;
import rallemex.iccube.configuration.OlapConfigurationException;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Reporter configuration.
 */
@XmlRootElement(name = "reporter")
public class IcBigBrotherReporterConfiguration {

   @XmlAttribute(name = "active", required = false)
   public @Nullable Boolean active;

   @XmlElement(name = "className", required = true)
   public String className;

   @XmlElement(name = "param", required = false)
   private List<Param> params;

   public IcBigBrotherReporterConfiguration() {
   }

   public IcBigBrotherReporterConfiguration(String className) { this.className = className;}

   /** Returns whether reporter is active (default to active if not explicitly deactivated in xml configuration). */
   public boolean isActive() {
      // An absent attribute leaves active null, which counts as active; only an explicit false
      // turns the reporter off.
      return active == null || active;
   }

   /** Validate settings. */
   public void validate() throws OlapConfigurationException {
      // A null, empty or blank class name is rejected, with the component name passed as the error
      // argument.
      if (CdStringUtils.isNullOrBlank(className))
         throw new OlapConfigurationException(OlapConfigurationErrorCode.COMPONENT_IS_MISSING, new Serializable[]{"className"});

      if (params != null) {
         // Each value is replaced by its variable-substituted form, so the stored params hold the
         // substituted text after this call.
         for (Param param : params)
            param.value = CdConfigurationUtils.substVars(param.value);
      }
   }

   /** Creates props for custom reporter. */
   public Map<String, String> createParams() {
      // A new map is built on each call, so callers may add entries without touching the stored
      // params. With no params it is empty; with duplicate names the later param in list order
      // wins.
      Map<String, String> properties = new HashMap<>();

      if (params != null) {
         for (Param param : params)
            properties.put(param.name, param.value);
      }

      return properties;
   }

   // === Parameters ===================================================================================================

   @XmlRootElement(name = "param", namespace = "reporter")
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

   }

}
