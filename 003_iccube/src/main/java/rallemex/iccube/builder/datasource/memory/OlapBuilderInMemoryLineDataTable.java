package rallemex.iccube.builder.datasource.memory;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.common.utils.CdBufferedLineReader;
import rallemex.iccube.builder.datasource.file.OlapBuilderLineDataTable;
import rallemex.iccube.builder.errors.OlapBuilderErrorManager;
import rallemex.iccube.builder.model.def.IOlapBuilderConnection;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * A table whose lines are given as text (first line: the column names).
 */
@XmlRootElement(name = "inMemoryLineDataTable")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderInMemoryLineDataTable extends OlapBuilderLineDataTable {

    public static final CdProperty DATA_AS_STRING = new CdReadWriteProperty(OlapBuilderInMemoryLineDataTable.class, "dataAsString", CdProperty.Access.FIELD);

    @XmlElement(name = "dataAsString")
    private String dataAsString;

    public OlapBuilderInMemoryLineDataTable() {
    }

    public OlapBuilderInMemoryLineDataTable(String name, String dataAsString, String columnSeparator) {
        super(name);
        this.dataAsString = dataAsString;
        setColumnSeparator(columnSeparator);
    }

    /**
     * A table of the data source with the text as lines, its columns discovered from the first line.
     */
    public static OlapBuilderInMemoryLineDataTable __create(OlapBuilderInMemoryDataSource dataSource, String name, String dataAsString, String columnSeparator) {
        final OlapBuilderInMemoryLineDataTable table = new OlapBuilderInMemoryLineDataTable(name, dataAsString, columnSeparator);
        dataSource.link(table);
        table.resetColumns(table.discoverAllColumns(null, dataSource.createConnection(null, false), new OlapBuilderErrorManager(true)));
        return table;
    }

    @Override
    public boolean isDiscoveredInDataSource() {
        return false;
    }

    @Override
    protected List<LineSource> openSources(OlapRuntimeContext context, IOlapBuilderConnection connection) {
        final List<LineSource> sources = new ArrayList<>();
        sources.add(new LineSource(getName(), new CdBufferedLineReader(new BufferedReader(new StringReader(dataAsString != null ? dataAsString : "")), getName())));
        return sources;
    }
}
