package rallemex.iccube.configuration.component;

import rallemex.iccube.configuration.OlapConfigurationErrorCode;
import rallemex.iccube.configuration.OlapConfigurationException;
import rallemex.iccube.configuration.component.properties.OlapProperties;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import org.jetbrains.annotations.Nullable;

/**
 * The "mdxEvalConfiguration" element of icCube.xml: how many MDX requests run at the same time,
 * how they are monitored, the evaluation profiles and the selectors choosing a profile. Without
 * profiles, a "default" one is set up from the engine properties.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapEngineMdxEvalConfiguration {

    public static final String DEFAULT_PROFILE = "default";

    public enum MonitoringMode {
        /**
         * Nothing followed.
         */
        NONE,
        /**
         * The limits of the profile are logged when reached.
         */
        LOG,
        /**
         * A request reaching a limit of its profile is cancelled.
         */
        CANCEL,
    }

    @XmlAttribute(name = "activeMdxRequestCount", required = false)
    private int activeMdxRequestCount;

    @XmlAttribute(name = "monitoringMode", required = false)
    private MonitoringMode monitoringMode = MonitoringMode.CANCEL;

    @XmlElement(name = "profile", required = false)
    private List<OlapEngineMdxEvalProfile> profiles = new ArrayList<>();

    @Nullable
    @XmlElement(name = "selector", required = false)
    private List<OlapEngineMdxEvalProfileSelector> selectors;

    /**
     * Profile names are unique and each selector names one of them.
     */
    void validate(OlapProperties properties) throws OlapConfigurationException {
        if (activeMdxRequestCount <= 0) {
            activeMdxRequestCount = properties.getActiveMdxRequestCount();
        }
        if (monitoringMode == null) {
            monitoringMode = MonitoringMode.CANCEL;
        }
        if (profiles == null) {
            profiles = new ArrayList<>();
        }
        if (profiles.isEmpty()) {
            profiles.add(new OlapEngineMdxEvalProfile(DEFAULT_PROFILE, activeMdxRequestCount,
                properties.getSingleMdxEvalThreadCount(), properties.getSingleMdxEvalQueueSize(),
                properties.getSingleMdxExtraEvalThreadCount(), properties.getSingleMdxExtraEvalQueueSize()));
        }
        final Set<String> names = new HashSet<>();
        for (OlapEngineMdxEvalProfile profile : profiles) {
            profile.validate();
            if (!names.add(profile.getName())) {
                throw new OlapConfigurationException(OlapConfigurationErrorCode.INVALID_VALUE, "mdxEvalConfiguration/profile@name", profile.getName());
            }
        }
        if (selectors != null) {
            for (OlapEngineMdxEvalProfileSelector selector : selectors) {
                selector.validate();
                if (!names.contains(selector.getProfileName())) {
                    throw new OlapConfigurationException(OlapConfigurationErrorCode.INVALID_VALUE, "mdxEvalConfiguration/selector@profile", selector.getProfileName());
                }
            }
        }
    }

    public int getActiveMdxRequestCount() {
        return activeMdxRequestCount;
    }

    public MonitoringMode getMonitoringMode() {
        return monitoringMode;
    }

    public List<OlapEngineMdxEvalProfile> getProfiles() {
        return profiles != null ? profiles : new ArrayList<>();
    }

    @Nullable
    public List<OlapEngineMdxEvalProfileSelector> getSelectors() {
        return selectors;
    }
}
