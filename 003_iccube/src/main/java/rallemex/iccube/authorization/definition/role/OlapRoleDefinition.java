package rallemex.iccube.authorization.definition.role;

import rallemex.common.bean.IEmptyable;
import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.authorization.definition.application.OlapRoleApplicationsDefinition;
import rallemex.iccube.authorizationx.definition.ai.IOlapRoleAIDefinition;
import rallemex.iccube.authorizationx.definition.dashboards.IOlapRoleDashboardsDefinition;
import rallemex.iccube.authorizationx.definition.docs.IOlapRoleDocsDefinition;
import rallemex.iccube.authorizationx.definition.schemas.IOlapRoleSchemasDefinition;
import rallemex.iccube.authorizationx.flat.definition.ai.OlapRoleFlatAIDefinition;
import rallemex.iccube.authorizationx.flat.definition.ai.OlapRoleFlatAIProfile;
import rallemex.iccube.authorizationx.flat.definition.dashboards.OlapRoleFlatDashboardsDefinition;
import rallemex.iccube.authorizationx.flat.definition.dashboards.OlapRoleFlatDashboardsProfile;
import rallemex.iccube.authorizationx.flat.definition.docs.OlapRoleFlatDocsDefinition;
import rallemex.iccube.authorizationx.flat.definition.docs.OlapRoleFlatDocsProfile;
import rallemex.iccube.authorizationx.flat.definition.schemas.OlapRoleFlatSchemasDefinition;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.io.Serializable;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * A role: the applications it may use and its schemas, dashboards, docs and AI permissions (persisted in icCubeRoles.icc-roles).
 */
@XmlType(name = "role")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapRoleDefinition implements IOlapRoleDefinition, IEmptyable, Serializable {
    private static final long serialVersionUID = 6646018497766493355L;

    public static final CdProperty UUID = new CdReadWriteProperty(OlapRoleDefinition.class, "uuid", CdProperty.Access.FIELD);
    public static final CdProperty NAME = new CdReadWriteProperty(OlapRoleDefinition.class, "name", CdProperty.Access.FIELD);
    public static final CdProperty DESCRIPTION = new CdReadWriteProperty(OlapRoleDefinition.class, "description", CdProperty.Access.FIELD);
    public static final CdProperty FULL_CONTROL = new CdReadWriteProperty(OlapRoleDefinition.class, "fullControl", CdProperty.Access.FIELD);
    public static final CdProperty APPLICATIONS = new CdReadWriteProperty(OlapRoleDefinition.class, "applications", CdProperty.Access.FIELD);
    public static final CdProperty SCHEMAS = new CdReadWriteProperty(OlapRoleDefinition.class, "schemas", CdProperty.Access.FIELD);
    public static final CdProperty DASHBOARDS = new CdReadWriteProperty(OlapRoleDefinition.class, "dashboards", CdProperty.Access.FIELD);
    public static final CdProperty DOCS = new CdReadWriteProperty(OlapRoleDefinition.class, "docs", CdProperty.Access.FIELD);
    public static final CdProperty AI = new CdReadWriteProperty(OlapRoleDefinition.class, "ai", CdProperty.Access.FIELD);

    @XmlAttribute(name = "uuid")
    private @Nullable String uuid;

    @XmlElement(name = "name", required = true)
    private @Nullable String name;

    @XmlElement(name = "description")
    private @Nullable String description;

    @XmlElement(name = "fullControl")
    private boolean fullControl;

    @XmlElement(name = "applications")
    private @Nullable OlapRoleApplicationsDefinition applications;

    @XmlElement(name = "schemas", type = OlapRoleFlatSchemasDefinition.class)
    private @Nullable IOlapRoleSchemasDefinition<?> schemas;

    @XmlElement(name = "dashboards", type = OlapRoleFlatDashboardsDefinition.class)
    private @Nullable IOlapRoleDashboardsDefinition<?> dashboards;

    @XmlElement(name = "docs", type = OlapRoleFlatDocsDefinition.class)
    private @Nullable IOlapRoleDocsDefinition<?> docs;

    @XmlElement(name = "ai", type = OlapRoleFlatAIDefinition.class)
    private @Nullable IOlapRoleAIDefinition<?> ai;

    public OlapRoleDefinition() {
    }

    public OlapRoleDefinition(final String name, final boolean fullControl, final OlapRoleApplicationsDefinition applications, final String schemas) {
        this.uuid = java.util.UUID.randomUUID().toString();
        this.name = name;
        this.fullControl = fullControl;
        this.applications = applications;
        this.schemas = new OlapRoleFlatSchemasDefinition(schemas);
    }

    /**
     * A copy of the role with other schemas/dashboards/docs/AI permissions (null: the ones of this role).
     */
    public OlapRoleDefinition copyWith(@Nullable final String schemas, @Nullable final String dashboards, @Nullable final String docs, @Nullable final String ai) {
        final OlapRoleDefinition copy = new OlapRoleDefinition();
        copy.uuid = uuid;
        copy.name = name;
        copy.description = description;
        copy.fullControl = fullControl;
        copy.applications = applications;
        copy.schemas = schemas != null ? new OlapRoleFlatSchemasDefinition(schemas) : this.schemas;
        copy.dashboards = dashboards != null ? new OlapRoleFlatDashboardsDefinition(dashboards) : this.dashboards;
        copy.docs = docs != null ? new OlapRoleFlatDocsDefinition(docs) : this.docs;
        copy.ai = ai != null ? new OlapRoleFlatAIDefinition(ai) : this.ai;
        return copy;
    }

    @Override
    public OlapRoleDefinition setupForEmptyModel() {
        this.uuid = java.util.UUID.randomUUID().toString();
        this.applications = new OlapRoleApplicationsDefinition(OlapRoleApplicationsDefinition.createAllPermissionsAsDisabled());
        return this;
    }

    @Override
    public @Nullable String getUUID() {
        return uuid;
    }

    @Override
    public @Nullable String getName() {
        return name;
    }

    @Override
    public @Nullable String getDescription() {
        return description;
    }

    public boolean isFullControl() {
        return fullControl;
    }

    public OlapRoleApplicationsDefinition getApplications() {
        return applications != null ? applications : new OlapRoleApplicationsDefinition(OlapRoleApplicationsDefinition.createAllPermissionsAsDisabled());
    }

    /**
     * The schemas permissions (none if not defined).
     */
    public IOlapRoleSchemasDefinition<?> getValidatedSchemasPermissions() {
        return schemas != null ? schemas : new OlapRoleFlatSchemasDefinition("-schemas");
    }

    /**
     * The dashboards permissions (all features if not defined).
     */
    @Override
    public OlapRoleFlatDashboardsProfile getValidatedDashboardsPermissions() {
        final String definition = dashboards != null ? dashboards.getDefinition() : null;
        return new OlapRoleFlatDashboardsProfile(String.valueOf(name), definition);
    }

    /**
     * The docs permissions; null if not defined (the permissions shared on the docs apply).
     */
    @Override
    @Nullable
    public OlapRoleFlatDocsProfile getValidatedDocsPermissions() {
        return docs != null ? new OlapRoleFlatDocsProfile(String.valueOf(name), docs.getDefinition()) : null;
    }

    /**
     * The AI permissions (no feature if not defined).
     */
    public OlapRoleFlatAIProfile getValidatedAIPermissions() {
        final String definition = ai != null ? ai.getDefinition() : null;
        return new OlapRoleFlatAIProfile(String.valueOf(name), definition);
    }

    @Override
    public boolean equals(final Object other) {
        if (!(other instanceof OlapRoleDefinition that)) {
            return false;
        }
        return fullControl == that.fullControl && Objects.equals(uuid, that.uuid) && Objects.equals(name, that.name)
                && Objects.equals(description, that.description) && Objects.equals(applications, that.applications)
                && Objects.equals(schemas, that.schemas) && Objects.equals(dashboards, that.dashboards)
                && Objects.equals(docs, that.docs) && Objects.equals(ai, that.ai);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uuid, name);
    }

    @Override
    public String toString() {
        return "role [" + name + "] [" + uuid + "]";
    }
}
