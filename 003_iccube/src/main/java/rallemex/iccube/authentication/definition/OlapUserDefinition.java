package rallemex.iccube.authentication.definition;

import rallemex.common.bean.IEmptyable;
import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.common.security.CdPasswordHash;
import rallemex.common.utils.CdLocaleUtils;
import rallemex.iccube.pub.authentication.IOlapUserDefinition;
import rallemex.iccube.pub.principal.OlapPrincipalPhoto;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * A user of the icCube authentication service (persisted in icCubeUsers.icc-users): the password is kept hashed.
 */
@XmlType(name = "user")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapUserDefinition implements IOlapUserDefinition, IEmptyable {

    public static final String COMMUNITY_ROLE = "administrator";

    public static final CdProperty UUID = new CdReadWriteProperty(OlapUserDefinition.class, "uuid", CdProperty.Access.FIELD);
    public static final CdProperty NAME = new CdReadWriteProperty(OlapUserDefinition.class, "name", CdProperty.Access.FIELD);
    public static final CdProperty DESCRIPTION = new CdReadWriteProperty(OlapUserDefinition.class, "description", CdProperty.Access.FIELD);
    public static final CdProperty PASSWORD = new CdReadWriteProperty(OlapUserDefinition.class, "password", CdProperty.Access.FIELD);
    public static final CdProperty PASSWORD_CONFIRM = new CdReadWriteProperty(OlapUserDefinition.class, "passwordConfirm", CdProperty.Access.FIELD);
    public static final CdProperty ROLES = new CdReadWriteProperty(OlapUserDefinition.class, "roles", CdProperty.Access.FIELD);
    public static final CdProperty TENANT = new CdReadWriteProperty(OlapUserDefinition.class, "tenant", CdProperty.Access.FIELD);
    public static final CdProperty LOCALE = new CdReadWriteProperty(OlapUserDefinition.class, "locale", CdProperty.Access.FIELD);
    public static final CdProperty PHOTO = new CdReadWriteProperty(OlapUserDefinition.class, "photo", CdProperty.Access.FIELD);

    @XmlAttribute(name = "uuid")
    private @Nullable String uuid;

    @XmlElement(name = "name", required = true)
    private @Nullable String name;

    @XmlElement(name = "description")
    private @Nullable String description;

    @XmlElement(name = "passwordHash")
    private @Nullable String passwordHash;

    /**
     * Clear text as typed in the UI; hashed (and cleared) before being saved.
     */
    @XmlTransient
    private @Nullable String password;

    @XmlTransient
    private @Nullable String passwordConfirm;

    @XmlElement(name = "role")
    private @Nullable List<String> roles;

    @XmlElement(name = "tenant")
    private @Nullable String tenant;

    @XmlElement(name = "locale")
    private @Nullable String locale;

    /**
     * Base64 (data URL) of the photo.
     */
    @XmlElement(name = "photo")
    private @Nullable String photo;

    public OlapUserDefinition() {
    }

    public OlapUserDefinition(final OlapUserDefinition other) {
        this.uuid = other.uuid;
        this.name = other.name;
        this.description = other.description;
        this.passwordHash = other.passwordHash;
        this.password = other.password;
        this.passwordConfirm = other.passwordConfirm;
        this.roles = other.roles != null ? new ArrayList<>(other.roles) : null;
        this.tenant = other.tenant;
        this.locale = other.locale;
        this.photo = other.photo;
    }

    @Override
    public OlapUserDefinition setupForEmptyModel() {
        this.uuid = java.util.UUID.randomUUID().toString();
        return this;
    }

    /**
     * A copy for the UI: without password (hash).
     */
    public OlapUserDefinition copyForUX() {
        final OlapUserDefinition copy = new OlapUserDefinition(this);
        copy.passwordHash = null;
        copy.password = null;
        copy.passwordConfirm = null;
        return copy;
    }

    /**
     * Updates this (saved) user from the one edited in the UI; the password is kept if none was typed.
     */
    public void refreshForUX(final OlapUserDefinition edited) {
        this.name = edited.name;
        this.description = edited.description;
        this.roles = edited.roles != null ? new ArrayList<>(edited.roles) : null;
        this.tenant = edited.tenant;
        this.locale = edited.locale;
        if (edited.passwordHash != null) {
            this.passwordHash = edited.passwordHash;
        }
    }

    /**
     * Hashes the typed password (if any) and forgets the clear text.
     */
    public void hashPassword() {
        if (password != null && !password.isBlank()) {
            passwordHash = CdPasswordHash.encode(password);
        }
        password = null;
        passwordConfirm = null;
    }

    public boolean validatePassword(final String password) {
        return CdPasswordHash.check(password, passwordHash);
    }

    @Override
    public boolean hasPassword() {
        return passwordHash != null && !passwordHash.isBlank();
    }

    /**
     * Without access rights (not licensed) every user has the community role.
     */
    public void clearRolesForCommunity() {
        final List<String> community = new ArrayList<>();
        community.add(COMMUNITY_ROLE);
        this.roles = community;
    }

    @Override
    public @Nullable String getUUID() {
        return uuid;
    }

    @Override
    public @Nullable String getName() {
        return name;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    @Nullable
    public String getPassword() {
        return password;
    }

    @Nullable
    public String getPasswordConfirm() {
        return passwordConfirm;
    }

    @Override
    public @Nullable List<String> getRoles() {
        return roles;
    }

    public void setRoles(@Nullable final List<String> roles) {
        this.roles = roles != null ? new ArrayList<>(roles) : null;
    }

    /**
     * The (non blank) roles.
     */
    public List<String> getValidatedRoles() {
        final List<String> validated = new ArrayList<>();
        if (roles != null) {
            for (final String role : roles) {
                if (role != null && !role.isBlank()) {
                    validated.add(role.trim());
                }
            }
        }
        return validated;
    }

    public String getRoleNames() {
        return String.join(", ", getValidatedRoles());
    }

    @Nullable
    public String getTenant() {
        return tenant;
    }

    public Locale getLocale() {
        return CdLocaleUtils.fromName(locale, Locale.ENGLISH);
    }

    @Nullable
    public String getPhoto() {
        return photo;
    }

    public void setPhoto(@Nullable final String photo) {
        this.photo = photo;
    }

    @Nullable
    public OlapPrincipalPhoto getUserPhoto() {
        return OlapPrincipalPhoto.fromBase64(photo);
    }

    @Override
    public boolean equals(final Object other) {
        if (!(other instanceof OlapUserDefinition that)) {
            return false;
        }
        return Objects.equals(uuid, that.uuid) && Objects.equals(name, that.name) && Objects.equals(description, that.description)
                && Objects.equals(passwordHash, that.passwordHash) && Objects.equals(roles, that.roles) && Objects.equals(tenant, that.tenant)
                && Objects.equals(locale, that.locale) && Objects.equals(photo, that.photo);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uuid, name);
    }
}
