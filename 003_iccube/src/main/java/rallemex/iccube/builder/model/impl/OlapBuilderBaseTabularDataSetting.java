package rallemex.iccube.builder.model.impl;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;

import org.jetbrains.annotations.Nullable;

/**
 * A setting of a schema (colors, localization) read, when enabled, from a table or view (by id).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class OlapBuilderBaseTabularDataSetting {

    @XmlElement(name = "enabled")
    private boolean enabled;

    @XmlElement(name = "dataTableId")
    private String dataTableId;

    protected OlapBuilderBaseTabularDataSetting() {
    }

    protected OlapBuilderBaseTabularDataSetting(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Nullable
    public String getDataTableId() {
        return dataTableId;
    }
}
