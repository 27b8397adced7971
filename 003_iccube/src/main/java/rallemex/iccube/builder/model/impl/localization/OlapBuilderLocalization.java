package rallemex.iccube.builder.model.impl.localization;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.model.def.IOlapBuilderLocalizationDef;
import rallemex.iccube.builder.model.def.IOlapBuilderUsedByKind;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;

import org.jetbrains.annotations.Nullable;

/**
 * The localization of a schema: when enabled, the translations of the names are read from a table or view (by id).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderLocalization implements IOlapBuilderLocalizationDef {

    public static final CdProperty ENABLED = new CdReadWriteProperty(OlapBuilderLocalization.class, "enabled", CdProperty.Access.FIELD);
    public static final CdProperty DATA_VIEW = new CdReadWriteProperty(OlapBuilderLocalization.class, "dataTableId", CdProperty.Access.FIELD);

    @XmlElement(name = "enabled")
    private boolean enabled;

    @XmlElement(name = "dataTableId")
    private String dataTableId;

    public OlapBuilderLocalization() {
    }

    public OlapBuilderLocalization(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    @Nullable
    public String getDataTableId() {
        return dataTableId;
    }

    @Override
    public IOlapBuilderUsedByKind getUsedByTag() {
        return IOlapBuilderUsedByKind.localization;
    }

    @Override
    public String getName() {
        return "Localization";
    }
}
