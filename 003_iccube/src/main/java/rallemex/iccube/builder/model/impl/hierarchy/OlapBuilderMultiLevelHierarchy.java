package rallemex.iccube.builder.model.impl.hierarchy;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.model.def.IOlapBuilderHierarchyLevelDef;
import rallemex.iccube.builder.model.impl.OlapBuilderAllLevelParsedDefinition;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A hierarchy made of levels, each built from columns of the dimension table.
 */
@XmlRootElement(name = "multiLevelHierarchy")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderMultiLevelHierarchy extends OlapBuilderBaseWithAllHierarchy {

    public static final CdProperty EXCEL_TIME_LINE_SUPPORT = new CdReadWriteProperty(OlapBuilderMultiLevelHierarchy.class, "excelTimeLineSupport", CdProperty.Access.FIELD);

    @XmlElement(name = "level")
    private List<OlapBuilderHierarchyLevel> levels = new ArrayList<>();

    @XmlElement(name = "excelTimeLineSupport")
    private OlapBuilderExcelTimeLineSupport excelTimeLineSupport;

    public OlapBuilderMultiLevelHierarchy() {
    }

    public OlapBuilderMultiLevelHierarchy(String name, boolean isDefault, OlapBuilderAllLevelParsedDefinition allLevel, IOlapBuilderHierarchyLevelDef... levels) {
        super(name, isDefault, allLevel);
        for (IOlapBuilderHierarchyLevelDef level : levels) {
            this.levels.add((OlapBuilderHierarchyLevel) level);
        }
    }

    @Override
    protected List<OlapBuilderHierarchyLevel> levels() {
        return levels;
    }

    public OlapBuilderExcelTimeLineSupport getExcelTimeLineSupport() {
        return excelTimeLineSupport;
    }

    @Override
    public IOlapBuilderBaseHierarchyLevelDef createEmptyLevel() {
        return new OlapBuilderHierarchyLevel();
    }

    @Override
    public boolean withCreateLevel() {
        return true;
    }
}
