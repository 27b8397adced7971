/*
 * Holds the reporter entries read from a reporters XML element and turns the active ones into
 * reporter instances. validate() delegates to each entry. createReporters() loads each active
 * entry's class by name through its no-argument constructor, hands the runtime's Vfs to legal
 * audit reporters, and configures each reporter with its params plus multi-tenant and
 * audit-directory entries. hasCubeReporter() checks whether any entry names the built-in cube
 * reporter class.
 */
package rallemex.iccube.server.bigbrother;

import rallemex.iccube.configuration.OlapConfigurationErrorCode;
import rallemex.iccube.configuration.OlapConfigurationException;
import rallemex.iccube.notification.OlapNotificationService;
import rallemex.iccube.runtime.OlapRuntime;
import rallemex.iccube.server.bigbrother.legal.IcBigBrotherLegalAuditReporter;
import rallemex.iccube.server.bigbrother.reporter.IcBigBrotherOlapCubeReporter;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlTransient;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Collection of reporter configurations.
 */
@XmlRootElement(name = "reporters")
public class IcBigBrotherReporterConfigurations {

   /**
    * Stays null until an entry is read from XML or added, so each method here treats null as an
    * empty list.
    */
   @XmlElement(name = "reporter", required = true)
   private @Nullable List<IcBigBrotherReporterConfiguration> configurations;

   @XmlTransient
   private @Nullable OlapRuntime runtime;

   public IcBigBrotherReporterConfigurations() {
   }

   /** Add configuration entry. */
   public void add(IcBigBrotherReporterConfiguration configuration) {
      // The list is created lazily on the first add.
      if (this.configurations == null)
         this.configurations = new ArrayList<>();

      this.configurations.add(configuration);
   }

   /** Validate configurations. */
   public void validate() throws OlapConfigurationException {
      if (configurations != null) {
         for (IcBigBrotherReporterConfiguration configuration : configurations)
            configuration.validate();
      }
   }

   /** Returns whether the default cube reporter is configured. */
   public boolean hasCubeReporter() {
      if (configurations != null) {
         for (IcBigBrotherReporterConfiguration configuration : configurations) {
            // This is a substring match, so any class name containing the cube reporter's fully
            // qualified name also counts.
            if (configuration.className != null && configuration.className.contains(IcBigBrotherOlapCubeReporter.class.getName()))
               return true;
         }
      }
      return false;
   }

   /** Create list of custom reporters. */
   public IcBigBrotherReporter[] createReporters(
      OlapRuntime runtime,
      boolean withMultiTenant,
      @Nullable OlapNotificationService notificationService,
      String auditRepository
   ) throws OlapConfigurationException {
      // With no entries the result is an empty array rather than null.
      if (configurations == null || configurations.isEmpty())
         return new IcBigBrotherReporter[0];
      else {
         List<IcBigBrotherReporter> activeReporters = new ArrayList<>();

         // Reporters come out in configuration order, with inactive entries skipped.
         for (int i = 0; i < configurations.size(); ++i) {
            IcBigBrotherReporterConfiguration configuration = configurations.get(i);

            // Active reporters.
            if (configuration.isActive()) {
               // Create reporter.
               String name = configuration.className;
               try {
                  // Needs an accessible no-argument constructor. A missing class, a class that is
                  // not a reporter, or a constructor that throws all land in the catch below.
                  IcBigBrotherReporter reporter = (IcBigBrotherReporter)Class.forName(name).getDeclaredConstructor().newInstance();

                  // Initialize custom reporter.
                  if (reporter instanceof IcBigBrotherLegalAuditReporter)
                     ((IcBigBrotherLegalAuditReporter)reporter).setVfs(runtime.getVfs());

                  // createParams returns a fresh map, so the extra entries added below do not
                  // change the stored configuration.
                  Map<String, String> params = configuration.createParams();
                  if (withMultiTenant)
                     params.put("$icCube.withMultiTenant$", "true");

                  // These entries are put after the user params, so they replace any user param
                  // with the same key, as the multi-tenant flag does.
                  params.put("$audit$", auditRepository);

                  reporter.configure(notificationService, params);

                  // Add to active list.
                  activeReporters.add(reporter);
               }
               catch (InstantiationException | IllegalAccessException | ClassNotFoundException | ClassCastException | NoSuchMethodException |
                      InvocationTargetException ex) {
                  // The first failing entry aborts the whole call with the class name and cause
                  // message; reporters built for earlier entries are not returned.
                  throw new OlapConfigurationException(OlapConfigurationErrorCode.BIG_BROTHER_WRONG_CLASS, new Serializable[]{name, ex.getMessage()});
               }
            }
         }

         return activeReporters.toArray(new IcBigBrotherReporter[activeReporters.size()]);
      }
   }

}
