package rallemex.iccube.builder.model.impl.dimension;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.common.xml.CdLocaleXmlAdapter;
import rallemex.iccube.builder.common.OlapBuilderLocalDateTimeXmlAdapter;
import rallemex.iccube.builder.model.def.IOlapBuilderHierarchyDef;
import rallemex.iccube.builder.model.impl.OlapBuilderDataColumnRef;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderTimeWizardHierarchy;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDateTime;

/**
 * A time dimension built by the time wizard: its members are the periods between from and to
 * (else the range of the time column of its table).
 */
@XmlRootElement(name = "timeWizardDimension")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderTimeWizardDimension extends OlapBuilderBaseExDimension<OlapBuilderTimeWizardHierarchy> {

    public static final CdProperty DATA_VIEW = new CdReadWriteProperty(OlapBuilderTimeWizardDimension.class, "dataTableId", CdProperty.Access.FIELD);
    public static final CdProperty TIME_COLUMN = new CdReadWriteProperty(OlapBuilderTimeWizardDimension.class, "timeColumn", CdProperty.Access.FIELD);
    public static final CdProperty FROM = new CdReadWriteProperty(OlapBuilderTimeWizardDimension.class, "from", CdProperty.Access.FIELD);
    public static final CdProperty TO = new CdReadWriteProperty(OlapBuilderTimeWizardDimension.class, "to", CdProperty.Access.FIELD);
    public static final CdProperty DEFAULT_TIME_DIMENSION = new CdReadWriteProperty(OlapBuilderTimeWizardDimension.class, "defaultTimeDimension", CdProperty.Access.FIELD);
    public static final CdProperty LOCALE = new CdReadWriteProperty(OlapBuilderTimeWizardDimension.class, "locale", CdProperty.Access.FIELD);
    public static final CdProperty IS_INDEXING_BY_RANGE = new CdReadWriteProperty(OlapBuilderTimeWizardDimension.class, "indexingByRange", CdProperty.Access.FIELD);
    public static final CdProperty ALWAYS_VISIBLE_REPORTING = new CdReadWriteProperty(OlapBuilderTimeWizardDimension.class, "alwaysVisibleReporting", CdProperty.Access.FIELD);

    @XmlElement(name = "dataTableId")
    private String dataTableId;

    @XmlElement(name = "timeColumn")
    private OlapBuilderDataColumnRef timeColumn;

    @XmlElement(name = "from")
    @XmlJavaTypeAdapter(OlapBuilderLocalDateTimeXmlAdapter.class)
    private LocalDateTime from;

    @XmlElement(name = "to")
    @XmlJavaTypeAdapter(OlapBuilderLocalDateTimeXmlAdapter.class)
    private LocalDateTime to;

    @XmlElement(name = "defaultTimeDimension")
    private boolean defaultTimeDimension;

    @XmlElement(name = "locale")
    @XmlJavaTypeAdapter(CdLocaleXmlAdapter.class)
    private Locale locale;

    @XmlElement(name = "alwaysVisibleReporting")
    private boolean alwaysVisibleReporting;

    public OlapBuilderTimeWizardDimension() {
    }

    @Override
    @Nullable
    public String getDataTableId() {
        return dataTableId;
    }

    public OlapBuilderDataColumnRef getTimeColumnRef() {
        return timeColumn;
    }

    public LocalDateTime getFrom() {
        return from;
    }

    public LocalDateTime getTo() {
        return to;
    }

    public boolean isDefaultTimeDimension() {
        return defaultTimeDimension;
    }

    public Locale getLocale() {
        return locale;
    }

    @Override
    public boolean isAlwaysVisibleReporting() {
        return alwaysVisibleReporting;
    }

    @Override
    public boolean withCreateHierarchy() {
        return true;
    }

    @Override
    public IOlapBuilderHierarchyDef createEmptyHierarchy() {
        return new OlapBuilderTimeWizardHierarchy();
    }
}
