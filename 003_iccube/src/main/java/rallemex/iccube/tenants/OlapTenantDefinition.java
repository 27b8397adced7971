package rallemex.iccube.tenants;

import rallemex.common.bean.IEmptyable;
import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * A tenant: its name and home directory (relative to the tenants directory; its name if not given).
 */
@XmlType(name = "tenant")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapTenantDefinition implements IEmptyable {

    public static final CdProperty UUID = new CdReadWriteProperty(OlapTenantDefinition.class, "uuid", CdProperty.Access.FIELD);
    public static final CdProperty NAME = new CdReadWriteProperty(OlapTenantDefinition.class, "name", CdProperty.Access.FIELD);
    public static final CdProperty DIRECTORY = new CdReadWriteProperty(OlapTenantDefinition.class, "directory", CdProperty.Access.FIELD);

    @XmlAttribute(name = "uuid")
    private @Nullable String uuid;

    @XmlElement(name = "name", required = true)
    private @Nullable String name;

    @XmlElement(name = "directory")
    private @Nullable String directory;

    public OlapTenantDefinition() {
    }

    public OlapTenantDefinition(final String name, @Nullable final String directory) {
        this.uuid = java.util.UUID.randomUUID().toString();
        this.name = name;
        this.directory = directory;
    }

    @Override
    public OlapTenantDefinition setupForEmptyModel() {
        this.uuid = java.util.UUID.randomUUID().toString();
        return this;
    }

    @Nullable
    public String getUUID() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    @Nullable
    public String getDirectory() {
        return directory;
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof OlapTenantDefinition that && Objects.equals(uuid, that.uuid) && Objects.equals(name, that.name)
                && Objects.equals(directory, that.directory);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uuid, name, directory);
    }

    @Override
    public String toString() {
        return "tenant [" + name + "] [" + directory + "]";
    }
}
