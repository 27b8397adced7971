package rallemex.iccube.authorization.definition.application;

import jakarta.xml.bind.Unmarshaller;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * The applications (and their features) a role may use.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapRoleApplicationsDefinition implements Serializable {
    private static final long serialVersionUID = -4046591452962138101L;

    public static final String GROUP_NETWORK = "app.network";
    public static final String GROUP_UI = "app.ui";
    public static final String GROUP_WEB_REPORTING = "app.web.reporting";

    /**
     * The known applications: name, group, single selection of the features, features (none: a single feature named after
     * the application).
     */
    private static final Map<String, OlapRoleApplicationDefinition> APPLICATIONS = new LinkedHashMap<>();

    static {
        register("app.gvi", GROUP_NETWORK, false);
        register("app.xmla", GROUP_NETWORK, false);
        register("app.ux", GROUP_NETWORK, false);
        register("app.server", GROUP_UI, false,
                 "app.server.schemas", "app.server.users", "app.server.roles", "app.server.configuration", "app.server.plugins",
                 "app.server.requests", "app.server.announcement", "app.server.offline", "app.server.backup");
        register("app.builder", GROUP_UI, false);
        register("app.mdxIde", GROUP_UI, false);
        register("app.alert", GROUP_UI, false);
        register("app.reporting", GROUP_WEB_REPORTING, false);
        register("app.reportDashboard", GROUP_WEB_REPORTING, true, "app.reportDashboard.reader", "app.reportDashboard.writer");
        register("app.reportDashboardApplication", GROUP_WEB_REPORTING, false, "app.reportDashboardApplication.create", "app.reportDashboardApplication.writer");
        register("app.reportGadget", GROUP_WEB_REPORTING, false, "app.reportGadget.writer");
        register("app.reportDashboardDataSources", GROUP_WEB_REPORTING, false);
        register("app.reportDocManagement", GROUP_WEB_REPORTING, true, "app.reportDocManagement.reader", "app.reportDocManagement.editor", "app.reportDocManagement.administrator");
    }

    private static void register(final String name, final String group, final boolean singleSelection, final String... features) {
        final List<OlapRoleApplicationFeatureDefinition> all = new ArrayList<>();
        if (features.length == 0) {
            all.add(new OlapRoleApplicationFeatureDefinition(name, false));
        }
        for (final String feature : features) {
            all.add(new OlapRoleApplicationFeatureDefinition(feature, false));
        }
        APPLICATIONS.put(name, new OlapRoleApplicationDefinition(name, group, singleSelection, all));
    }

    /**
     * Whether the applications missing in the definitions read from XML are added (disabled); see {@link OlapRoleDefinitionHelper}.
     */
    static volatile boolean completeOnUnmarshal;

    @XmlElement(name = "application")
    private @Nullable List<OlapRoleApplicationDefinition> applications;

    @SuppressWarnings("UnusedDeclaration")
    public OlapRoleApplicationsDefinition() {
    }

    public OlapRoleApplicationsDefinition(final List<OlapRoleApplicationDefinition> applications) {
        this.applications = new ArrayList<>(applications);
    }

    @Nullable
    static OlapRoleApplicationDefinition getApplication(final String name) {
        return APPLICATIONS.get(name);
    }

    /**
     * The application with the given name and features (the known group/selection of the application).
     */
    public static OlapRoleApplicationDefinition fromName(final String name, final List<OlapRoleApplicationFeatureDefinition> features) {
        final OlapRoleApplicationDefinition known = APPLICATIONS.get(name);
        if (known == null) {
            throw new IllegalArgumentException("unknown application [" + name + "]");
        }
        final List<OlapRoleApplicationFeatureDefinition> actual = features.isEmpty() ? known.getFeatures() : features;
        return new OlapRoleApplicationDefinition(name, known.getGroupLocalizationTag(), known.isSingleSelectionFeature(), new ArrayList<>(actual));
    }

    public static List<OlapRoleApplicationDefinition> createAllPermissionsAsDisabled() {
        final List<OlapRoleApplicationDefinition> all = new ArrayList<>();
        for (final OlapRoleApplicationDefinition application : APPLICATIONS.values()) {
            all.add(application.createAsDisabled());
        }
        return all;
    }

    public static List<OlapRoleApplicationDefinition> createAllPermissionsAsEnabled() {
        final List<OlapRoleApplicationDefinition> all = new ArrayList<>();
        for (final OlapRoleApplicationDefinition application : APPLICATIONS.values()) {
            all.add(application.createAsEnabled());
        }
        return all;
    }

    public List<OlapRoleApplicationDefinition> getApplications() {
        return applications != null ? Collections.unmodifiableList(applications) : Collections.emptyList();
    }

    @Nullable
    public OlapRoleApplicationDefinition getApplicationByName(final String name) {
        if (applications != null) {
            for (final OlapRoleApplicationDefinition application : applications) {
                if (name.equals(application.getName())) {
                    return application;
                }
            }
        }
        return null;
    }

    /**
     * Every known application (in the known order) as defined here, disabled if not defined here.
     */
    public List<OlapRoleApplicationDefinition> getPermissionsForUX() {
        final List<OlapRoleApplicationDefinition> all = new ArrayList<>();
        for (final OlapRoleApplicationDefinition known : APPLICATIONS.values()) {
            final OlapRoleApplicationDefinition defined = getApplicationByName(known.getName());
            if (defined == null) {
                all.add(known.createAsDisabled());
                continue;
            }
            final List<OlapRoleApplicationFeatureDefinition> features = new ArrayList<>();
            for (final OlapRoleApplicationFeatureDefinition feature : known.getFeatures()) {
                features.add(new OlapRoleApplicationFeatureDefinition(feature.getName(), defined.isEnabled(feature.getName())));
            }
            all.add(fromName(known.getName(), features));
        }
        return all;
    }

    @SuppressWarnings("unused")
    void afterUnmarshal(final Unmarshaller unmarshaller, final Object parent) {
        if (completeOnUnmarshal) {
            applications = new ArrayList<>(getPermissionsForUX());
        }
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof OlapRoleApplicationsDefinition that && Objects.equals(getApplications(), that.getApplications());
    }

    @Override
    public int hashCode() {
        return getApplications().hashCode();
    }
}
