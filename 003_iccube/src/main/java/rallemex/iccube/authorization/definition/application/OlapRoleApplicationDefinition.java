package rallemex.iccube.authorization.definition.application;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlTransient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * An application (e.g. app.server) with its features enabled or not for a role.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapRoleApplicationDefinition implements Serializable {
    private static final long serialVersionUID = -2779061931102436711L;

    @XmlAttribute(name = "name", required = true)
    private @Nullable String name;

    @XmlElement(name = "feature")
    private @Nullable List<OlapRoleApplicationFeatureDefinition> features;

    @XmlTransient
    private @Nullable String group;

    @XmlTransient
    private boolean singleSelectionFeature;

    @SuppressWarnings("UnusedDeclaration")
    public OlapRoleApplicationDefinition() {
    }

    OlapRoleApplicationDefinition(final String name, final String group, final boolean singleSelectionFeature, final List<OlapRoleApplicationFeatureDefinition> features) {
        this.name = name;
        this.group = group;
        this.singleSelectionFeature = singleSelectionFeature;
        this.features = features;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public List<OlapRoleApplicationFeatureDefinition> getFeatures() {
        return features;
    }

    /**
     * The group (app.network, app.ui, app.web.reporting) the application is shown in.
     */
    public String getGroupLocalizationTag() {
        if (group == null && name != null) {
            final OlapRoleApplicationDefinition known = OlapRoleApplicationsDefinition.getApplication(name);
            if (known != null) {
                return known.group;
            }
        }
        return group;
    }

    /**
     * Whether at most one feature can be enabled (e.g. reader, editor or administrator).
     */
    public boolean isSingleSelectionFeature() {
        if (name != null && group == null) {
            final OlapRoleApplicationDefinition known = OlapRoleApplicationsDefinition.getApplication(name);
            return known != null && known.singleSelectionFeature;
        }
        return singleSelectionFeature;
    }

    /**
     * Whether the feature is enabled; an application without features is seen as having a single feature named after itself.
     */
    public boolean isEnabled(final String feature) {
        if (features != null) {
            for (final OlapRoleApplicationFeatureDefinition definition : features) {
                if (feature.equals(definition.getName())) {
                    return definition.isEnabled();
                }
            }
        }
        return false;
    }

    /**
     * Whether any of its features is enabled.
     */
    public boolean isEnabled() {
        if (features != null) {
            for (final OlapRoleApplicationFeatureDefinition definition : features) {
                if (definition.isEnabled()) {
                    return true;
                }
            }
        }
        return false;
    }

    public OlapRoleApplicationDefinition createAsEnabled() {
        return createAs(true);
    }

    public OlapRoleApplicationDefinition createAsDisabled() {
        return createAs(false);
    }

    private OlapRoleApplicationDefinition createAs(final boolean enabled) {
        final List<OlapRoleApplicationFeatureDefinition> all = new ArrayList<>();
        if (features != null) {
            for (final OlapRoleApplicationFeatureDefinition feature : features) {
                all.add(new OlapRoleApplicationFeatureDefinition(feature.getName(), enabled));
            }
        }
        return new OlapRoleApplicationDefinition(name, getGroupLocalizationTag(), isSingleSelectionFeature(), all);
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof OlapRoleApplicationDefinition that && Objects.equals(name, that.name) && Objects.equals(features, that.features);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, features);
    }
}
