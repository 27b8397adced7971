package rallemex.iccube.builder.model.impl.colors;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.model.def.IOlapBuilderColorsDef;
import rallemex.iccube.builder.model.def.IOlapBuilderUsedByKind;
import rallemex.iccube.builder.model.impl.OlapBuilderBaseTabularDataSetting;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;

/**
 * The colors of a schema: when enabled, the colors of the members are read from a table or view (by id).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderColors extends OlapBuilderBaseTabularDataSetting implements IOlapBuilderColorsDef {

    public static final CdProperty ENABLED = new CdReadWriteProperty(OlapBuilderColors.class, "enabled", CdProperty.Access.FIELD);
    public static final CdProperty DATA_VIEW = new CdReadWriteProperty(OlapBuilderColors.class, "dataTableId", CdProperty.Access.FIELD);

    public OlapBuilderColors() {
    }

    public OlapBuilderColors(boolean enabled) {
        super(enabled);
    }

    @Override
    public IOlapBuilderUsedByKind getUsedByTag() {
        return IOlapBuilderUsedByKind.colors;
    }

    @Override
    public String getName() {
        return "Colors";
    }
}
