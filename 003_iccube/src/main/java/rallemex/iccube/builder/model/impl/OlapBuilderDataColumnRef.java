package rallemex.iccube.builder.model.impl;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * A reference (by name) to a column of the tabular data of the owning entity.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderDataColumnRef {

    @XmlAttribute(name = "name")
    private String name;

    protected OlapBuilderDataColumnRef() {
    }

    public OlapBuilderDataColumnRef(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The names of the references (the UI edits names).
     */
    public static List<String> toUX(@Nullable List<OlapBuilderDataColumnRef> refs) {
        final List<String> names = new ArrayList<>();
        if (refs != null) {
            for (OlapBuilderDataColumnRef ref : refs) {
                names.add(ref.getName());
            }
        }
        return names;
    }

    /**
     * References from the names edited by the UI (blank names are dropped).
     */
    public static List<OlapBuilderDataColumnRef> fromUX(@Nullable List<String> names) {
        final List<OlapBuilderDataColumnRef> refs = new ArrayList<>();
        if (names != null) {
            for (String name : names) {
                if (name != null && !name.isBlank()) {
                    refs.add(new OlapBuilderDataColumnRef(name.trim()));
                }
            }
        }
        return refs;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OlapBuilderDataColumnRef other && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
