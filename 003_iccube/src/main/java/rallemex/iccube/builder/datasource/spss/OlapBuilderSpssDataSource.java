package rallemex.iccube.builder.datasource.spss;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.model.def.IOlapBuilderConnection;
import rallemex.iccube.builder.model.impl.OlapBuilderBaseDataSource;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * A data source reading an SPSS (survey) file, with the options of the schema created from it.
 * Its connection answers that the source is not available in this server.
 */
@XmlRootElement(name = "spssDataSource")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderSpssDataSource extends OlapBuilderBaseDataSource<OlapBuilderSpssTable> {

    public static final CdProperty FILE = new CdReadWriteProperty(OlapBuilderSpssDataSource.class, "file", CdProperty.Access.FIELD);
    public static final CdProperty ENCODING = new CdReadWriteProperty(OlapBuilderSpssDataSource.class, "encoding", CdProperty.Access.FIELD);
    public static final CdProperty CLEAR_SCHEMA_ON_NEW = new CdReadWriteProperty(OlapBuilderSpssDataSource.class, "clearSchemaOnNew", CdProperty.Access.FIELD);
    public static final CdProperty QUESTION_GROUP_VARIABLE_SEPARATOR = new CdReadWriteProperty(OlapBuilderSpssDataSource.class, "questionGroupVariableSeparator", CdProperty.Access.FIELD);
    public static final CdProperty QUESTION_GROUP_LABEL_SEPARATOR = new CdReadWriteProperty(OlapBuilderSpssDataSource.class, "questionGroupLabelSeparator", CdProperty.Access.FIELD);
    public static final CdProperty CREATE_STATS = new CdReadWriteProperty(OlapBuilderSpssDataSource.class, "createStats", CdProperty.Access.FIELD);
    public static final CdProperty USE_VARIABLE_AS_DIMENSIONNAME = new CdReadWriteProperty(OlapBuilderSpssDataSource.class, "useVariableAsDimensionName", CdProperty.Access.FIELD);

    @XmlElement(name = "file")
    private String file;

    @XmlElement(name = "encoding")
    private String encoding;

    @XmlElement(name = "clearSchemaOnNew")
    private boolean clearSchemaOnNew;

    @XmlElement(name = "questionGroupVariableSeparator")
    private String questionGroupVariableSeparator;

    @XmlElement(name = "questionGroupLabelSeparator")
    private String questionGroupLabelSeparator;

    @XmlElement(name = "createStats")
    private boolean createStats;

    @XmlElement(name = "useVariableAsDimensionName")
    private boolean useVariableAsDimensionName;

    public OlapBuilderSpssDataSource() {
    }

    public OlapBuilderSpssMappersOptions getMapperOptions() {
        return new OlapBuilderSpssMappersOptions(clearSchemaOnNew, createStats, useVariableAsDimensionName, questionGroupVariableSeparator, questionGroupLabelSeparator);
    }

    @Override
    public IOlapBuilderConnection createConnection(OlapRuntimeContext context, boolean forCheckOrRefresh) {
        return new OlapBuilderSpssConnection(this);
    }

    @Override
    public OlapBuilderSpssTable createEmptyDiscoverTable(String tableName) {
        final OlapBuilderSpssTable table = new OlapBuilderSpssTable(tableName, null);
        table.setDataSource(this);
        return table;
    }
}
