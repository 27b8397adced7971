package rallemex.iccube.builder.model.impl;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * An entity of a schema (cube, dimension, hierarchy, level): its id (a UUID given on creation),
 * its name and its description.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class OlapBuilderBaseNamedEntity {

    @XmlAttribute(name = "uuid")
    private String uuid = UUID.randomUUID().toString();

    @XmlAttribute(name = "name")
    private String name;

    @XmlElement(name = "description")
    private String description;

    protected OlapBuilderBaseNamedEntity() {
    }

    protected OlapBuilderBaseNamedEntity(String name, @Nullable String description) {
        this.name = name;
        this.description = description;
    }

    protected OlapBuilderBaseNamedEntity(String uuid, String name, @Nullable String description) {
        this(name, description);
        this.uuid = uuid;
    }

    public String getUUID() {
        return uuid;
    }

    /**
     * A new id (e.g. for a copy).
     */
    public void resetId() {
        this.uuid = UUID.randomUUID().toString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }
}
