package rallemex.iccube.builder.model.impl.hierarchy;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.common.xml.CdLocaleXmlAdapter;
import rallemex.iccube.builder.model.def.IOlapBuilderHierarchyLevelDef;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A hierarchy of a time wizard dimension: its levels are periods (year, quarter, month, day...)
 * computed from the time column, not read from columns.
 */
@XmlRootElement(name = "timeWizardHierarchy")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderTimeWizardHierarchy extends OlapBuilderBaseWithAllHierarchy {

    public static final CdProperty EXCEL_TIME_LINE_SUPPORT = new CdReadWriteProperty(OlapBuilderTimeWizardHierarchy.class, "excelTimeLineSupport", CdProperty.Access.FIELD);
    public static final CdProperty LOCALE = new CdReadWriteProperty(OlapBuilderTimeWizardHierarchy.class, "locale", CdProperty.Access.FIELD);

    @XmlElement(name = "level")
    private List<OlapBuilderTimeWizardHierarchyLevel> levels = new ArrayList<>();

    @XmlElement(name = "excelTimeLineSupport")
    private OlapBuilderExcelTimeLineSupport excelTimeLineSupport;

    @XmlElement(name = "locale")
    @XmlJavaTypeAdapter(CdLocaleXmlAdapter.class)
    private Locale locale;

    public OlapBuilderTimeWizardHierarchy() {
    }

    @Override
    protected List<OlapBuilderTimeWizardHierarchyLevel> levels() {
        return levels;
    }

    @Override
    public boolean isTimeWizard() {
        return true;
    }

    public Locale getLocale() {
        return locale;
    }

    public OlapBuilderExcelTimeLineSupport getExcelTimeLineSupport() {
        return excelTimeLineSupport;
    }

    /**
     * The levels as column-less levels typed with their period (computed on each call).
     */
    public List<IOlapBuilderHierarchyLevelDef> createLevels() {
        final List<IOlapBuilderHierarchyLevelDef> created = new ArrayList<>();
        for (OlapBuilderTimeWizardHierarchyLevel level : levels) {
            created.add(OlapBuilderHierarchyLevel.createTimeLevel(level.getUUID(), level.getName(), level.getDescription(), level.getType()));
        }
        return created;
    }

    @Override
    public List<IOlapBuilderHierarchyLevelDef> getLevels() {
        return createLevels();
    }

    @Override
    public IOlapBuilderBaseHierarchyLevelDef createEmptyLevel() {
        return new OlapBuilderTimeWizardHierarchyLevel();
    }

    @Override
    public boolean withCreateLevel() {
        return true;
    }
}
