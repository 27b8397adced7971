package rallemex.iccube.builder.model.impl.hierarchy;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.common.OlapBuilderLocalDateTimeXmlAdapter;
import rallemex.iccube.builder.model.impl.OlapBuilderBaseNamedEntity;
import rallemex.iccube.enums.OlapLevelType;
import rallemex.iccube.enums.OlapMemberOrderKind;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.joda.time.LocalDateTime;

/**
 * A level of a time wizard hierarchy: its members are the periods of its type (year, month...)
 * between from and to, named with the name format.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderTimeWizardHierarchyLevel extends OlapBuilderBaseNamedEntity implements IOlapBuilderBaseHierarchyLevelDef {

    public static final CdProperty UUID = new CdReadWriteProperty(OlapBuilderTimeWizardHierarchyLevel.class, "uuid", CdProperty.Access.FIELD);
    public static final CdProperty NAME = new CdReadWriteProperty(OlapBuilderTimeWizardHierarchyLevel.class, "name", CdProperty.Access.FIELD);
    public static final CdProperty DESCRIPTION = new CdReadWriteProperty(OlapBuilderTimeWizardHierarchyLevel.class, "description", CdProperty.Access.FIELD);
    public static final CdProperty TYPE = new CdReadWriteProperty(OlapBuilderTimeWizardHierarchyLevel.class, "type", CdProperty.Access.FIELD);
    public static final CdProperty NAME_FORMAT = new CdReadWriteProperty(OlapBuilderTimeWizardHierarchyLevel.class, "nameFormat", CdProperty.Access.FIELD);
    public static final CdProperty USE_INDEX_FOR_KEY = new CdReadWriteProperty(OlapBuilderTimeWizardHierarchyLevel.class, "useIndexForKey", CdProperty.Access.FIELD);
    public static final CdProperty ORDER_KIND = new CdReadWriteProperty(OlapBuilderTimeWizardHierarchyLevel.class, "orderKind", CdProperty.Access.FIELD);
    public static final CdProperty FROM = new CdReadWriteProperty(OlapBuilderTimeWizardHierarchyLevel.class, "from", CdProperty.Access.FIELD);
    public static final CdProperty TO = new CdReadWriteProperty(OlapBuilderTimeWizardHierarchyLevel.class, "to", CdProperty.Access.FIELD);

    @XmlElement(name = "type")
    private OlapLevelType type;

    @XmlElement(name = "nameFormat")
    private String nameFormat;

    @XmlElement(name = "useIndexForKey")
    private boolean useIndexForKey;

    @XmlElement(name = "orderKind")
    private OlapMemberOrderKind orderKind;

    @XmlElement(name = "from")
    @XmlJavaTypeAdapter(OlapBuilderLocalDateTimeXmlAdapter.class)
    private LocalDateTime from;

    @XmlElement(name = "to")
    @XmlJavaTypeAdapter(OlapBuilderLocalDateTimeXmlAdapter.class)
    private LocalDateTime to;

    public OlapBuilderTimeWizardHierarchyLevel() {
    }

    public OlapBuilderTimeWizardHierarchyLevel(String name, OlapLevelType type, String nameFormat) {
        super(name, null);
        this.type = type;
        this.nameFormat = nameFormat;
    }

    public OlapLevelType getType() {
        return type;
    }

    public String getNameFormat() {
        return nameFormat;
    }

    public boolean isUseIndexForKey() {
        return useIndexForKey;
    }

    public OlapMemberOrderKind getOrderKind() {
        return orderKind;
    }

    public LocalDateTime getFrom() {
        return from;
    }

    public LocalDateTime getTo() {
        return to;
    }

    @Override
    public String toString() {
        return "Level[" + getName() + "]";
    }
}
