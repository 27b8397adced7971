package rallemex.iccube.builder.model.impl.localization;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.model.def.IOlapBuilderLocalizationDef;
import rallemex.iccube.builder.model.def.IOlapBuilderUsedByKind;
import rallemex.iccube.builder.model.impl.OlapBuilderBaseTabularDataSetting;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;

/**
 * The localization of a schema: when enabled, the translations of the names are read from a table or view (by id).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderLocalization extends OlapBuilderBaseTabularDataSetting implements IOlapBuilderLocalizationDef {

    public static final CdProperty ENABLED = new CdReadWriteProperty(OlapBuilderLocalization.class, "enabled", CdProperty.Access.FIELD);
    public static final CdProperty DATA_VIEW = new CdReadWriteProperty(OlapBuilderLocalization.class, "dataTableId", CdProperty.Access.FIELD);

    public OlapBuilderLocalization() {
    }

    public OlapBuilderLocalization(boolean enabled) {
        super(enabled);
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
