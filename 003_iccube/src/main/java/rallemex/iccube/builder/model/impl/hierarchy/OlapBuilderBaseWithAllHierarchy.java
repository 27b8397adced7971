package rallemex.iccube.builder.model.impl.hierarchy;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.model.impl.OlapBuilderAllLevelParsedDefinition;
import rallemex.iccube.enums.OlapFactHierarchyAggregationType;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;

/**
 * A hierarchy that may have an all level (with its all member) on top of its levels.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class OlapBuilderBaseWithAllHierarchy extends OlapBuilderBaseHierarchy {

    public static final CdProperty HAS_ALL_LEVEL = new CdReadWriteProperty(OlapBuilderBaseWithAllHierarchy.class, "hasAllLevel", CdProperty.Access.FIELD);
    public static final CdProperty ALL_LEVEL_NAME = new CdReadWriteProperty(OlapBuilderBaseWithAllHierarchy.class, "allLevelName", CdProperty.Access.FIELD);
    public static final CdProperty ALL_MEMBER_NAME = new CdReadWriteProperty(OlapBuilderBaseWithAllHierarchy.class, "allMemberName", CdProperty.Access.FIELD);
    public static final CdProperty AGGREGATION_TYPE = new CdReadWriteProperty(OlapBuilderBaseWithAllHierarchy.class, "aggregationType", CdProperty.Access.FIELD);

    @XmlElement(name = "hasAllLevel")
    private boolean hasAllLevel = true;

    @XmlElement(name = "allLevelName")
    private String allLevelName;

    @XmlElement(name = "allMemberName")
    private String allMemberName;

    @XmlElement(name = "aggregationType")
    private OlapFactHierarchyAggregationType aggregationType;

    protected OlapBuilderBaseWithAllHierarchy() {
    }

    protected OlapBuilderBaseWithAllHierarchy(String name, boolean isDefault, OlapBuilderAllLevelParsedDefinition allLevel) {
        super(name, isDefault);
        if (!allLevel.isUndefined()) {
            this.allLevelName = allLevel.getLevelName();
            this.allMemberName = allLevel.getMemberName();
        }
    }

    @Override
    public boolean hasAll() {
        return hasAllLevel;
    }

    public void setHasAllLevel(boolean hasAllLevel) {
        this.hasAllLevel = hasAllLevel;
    }

    @Override
    public String getAllLevelName() {
        return allLevelName != null && !allLevelName.isBlank() ? allLevelName : DEFAULT_ALL_LEVEL_NAME;
    }

    @Override
    public String getAllMemberName() {
        return allMemberName != null && !allMemberName.isBlank() ? allMemberName : DEFAULT_ALL_MEMBER_NAME;
    }

    public OlapFactHierarchyAggregationType getAggregationType() {
        return aggregationType;
    }
}
