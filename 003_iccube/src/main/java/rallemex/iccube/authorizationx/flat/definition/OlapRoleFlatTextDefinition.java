package rallemex.iccube.authorizationx.flat.definition;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.XmlValue;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * A flat (text) permission definition as persisted in the role definitions.
 */
@XmlTransient
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class OlapRoleFlatTextDefinition {

    @XmlValue
    private @Nullable String definition;

    protected OlapRoleFlatTextDefinition() {
    }

    protected OlapRoleFlatTextDefinition(@Nullable final String definition) {
        this.definition = definition;
    }

    public String getDefinition() {
        return definition != null ? definition : "";
    }

    protected void setDefinition(final String definition) {
        this.definition = definition;
    }

    @Override
    public boolean equals(final Object other) {
        return other != null && other.getClass() == getClass() && Objects.equals(getDefinition(), ((OlapRoleFlatTextDefinition) other).getDefinition());
    }

    @Override
    public int hashCode() {
        return getDefinition().hashCode();
    }
}
