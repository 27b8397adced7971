/*
 * Root of the monitoring XML, holding a list of monitoring configurations. validate checks each
 * one and allows at most one cube reporter across all of them; isActivated is true when any
 * configuration is active.
 */
package rallemex.iccube.server.bigbrother;

import rallemex.iccube.configuration.OlapConfigurationErrorCode;
import rallemex.iccube.configuration.OlapConfigurationException;
import rallemex.iccube.runtime.OlapRuntime;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

@XmlRootElement(name = "monitoringConfigurations")
public class IcBigBrotherMgrConfigurations {
  @XmlElement(name = "counters", required = false)
  @Nullable
  private List<IcBigBrotherMgrConfiguration> configurations;

  public void validate(OlapRuntime runtime) throws OlapConfigurationException {
    if (configurations != null) {
      // Each entry is validated before it is counted, so an invalid entry throws before the
      // duplicate cube-reporter check is reached.
      int cubeReporterCount = 0;
      for (IcBigBrotherMgrConfiguration configuration : configurations) {
        configuration.validate(runtime);

        if (configuration.hasCubeReporter()) {
          cubeReporterCount++;
        }
      }

      if (cubeReporterCount > 1) {
        throw new OlapConfigurationException(OlapConfigurationErrorCode.BIG_BROTHER_DUPLICATED_CUBE_REPORTER);
      }
    }
  }

  public boolean isActivated() {
    if (configurations != null) {
      for (IcBigBrotherMgrConfiguration counter : configurations) {
        if (counter.activated) {
          return true;
        }
      }
    }

    return false;
  }

  @Nullable
  public List<IcBigBrotherMgrConfiguration> getConfigurations() {
    // When no configurations were bound this returns an empty list, so callers can iterate without
    // checking for null.
    return (configurations != null ? configurations : Collections.emptyList());
  }
}
