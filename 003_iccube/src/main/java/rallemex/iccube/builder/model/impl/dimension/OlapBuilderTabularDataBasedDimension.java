package rallemex.iccube.builder.model.impl.dimension;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderBaseHierarchy;
import rallemex.iccube.builder.type.MembersUpperLowerStrategyType;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;

import org.jetbrains.annotations.Nullable;

/**
 * A dimension whose members are read from one table or view (by id).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class OlapBuilderTabularDataBasedDimension<H extends OlapBuilderBaseHierarchy> extends OlapBuilderBaseExDimension<H> {

    public static final CdProperty DATA_VIEW = new CdReadWriteProperty(OlapBuilderTabularDataBasedDimension.class, "dataTableId", CdProperty.Access.FIELD);
    public static final CdProperty TIME_DIMENSION = new CdReadWriteProperty(OlapBuilderTabularDataBasedDimension.class, "timeDimension", CdProperty.Access.FIELD);
    public static final CdProperty DEFAULT_TIME_DIMENSION = new CdReadWriteProperty(OlapBuilderTabularDataBasedDimension.class, "defaultTimeDimension", CdProperty.Access.FIELD);
    public static final CdProperty ALWAYS_VISIBLE_REPORTING = new CdReadWriteProperty(OlapBuilderTabularDataBasedDimension.class, "alwaysVisibleReporting", CdProperty.Access.FIELD);
    public static final CdProperty MEMBERS_UPPER_LOWER_CASE_STRATEGY = new CdReadWriteProperty(OlapBuilderTabularDataBasedDimension.class, "membersUpperLowerCaseStrategy", CdProperty.Access.FIELD);

    @XmlElement(name = "dataTableId")
    private String dataTableId;

    @XmlElement(name = "timeDimension")
    private boolean timeDimension;

    @XmlElement(name = "defaultTimeDimension")
    private boolean defaultTimeDimension;

    @XmlElement(name = "alwaysVisibleReporting")
    private boolean alwaysVisibleReporting;

    @XmlElement(name = "membersUpperLowerCaseStrategy")
    private MembersUpperLowerStrategyType membersUpperLowerCaseStrategy;

    protected OlapBuilderTabularDataBasedDimension() {
    }

    @Override
    @Nullable
    public String getDataTableId() {
        return dataTableId;
    }

    public void setDataTableId(String dataTableId) {
        this.dataTableId = dataTableId;
    }

    public void setDataView(IOlapBuilderTabularDataDef table) {
        this.dataTableId = table.getId();
    }

    public boolean isTimeDimension() {
        return timeDimension;
    }

    public boolean isDefaultTimeDimension() {
        return defaultTimeDimension;
    }

    @Override
    public boolean isAlwaysVisibleReporting() {
        return alwaysVisibleReporting;
    }

    @Nullable
    public MembersUpperLowerStrategyType getMembersUpperLowerCaseStrategy() {
        return membersUpperLowerCaseStrategy;
    }
}
