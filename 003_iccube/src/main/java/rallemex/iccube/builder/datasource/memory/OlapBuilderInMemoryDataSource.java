package rallemex.iccube.builder.datasource.memory;

import rallemex.iccube.builder.model.def.IOlapBuilderConnection;
import rallemex.iccube.builder.model.def.IOlapBuilderDataSource;
import rallemex.iccube.builder.model.impl.OlapBuilderBaseDataSource;
import rallemex.iccube.builder.model.impl.table.OlapBuilderBaseDataTable;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A data source whose tables hold their rows in memory (text or rows added by the server).
 */
@XmlRootElement(name = "inMemoryDataSource")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderInMemoryDataSource extends OlapBuilderBaseDataSource<OlapBuilderBaseDataTable> {

    public OlapBuilderInMemoryDataSource() {
    }

    public OlapBuilderInMemoryDataSource(String name) {
        super(name);
    }

    /**
     * Adds the table to the data source.
     */
    public void link(OlapBuilderBaseDataTable<?> table) {
        addTable(table);
    }

    @Override
    public IOlapBuilderConnection createConnection(OlapRuntimeContext context, boolean forCheckOrRefresh) {
        final IOlapBuilderDataSource self = this;
        return new IOlapBuilderConnection() {
            @Override
            public IOlapBuilderDataSource getDataSource() {
                return self;
            }

            @Override
            public void open(OlapRuntimeContext context) {
                // the rows are in memory
            }

            @Override
            public void openForCheckConnection(OlapRuntimeContext context) {
                // the rows are in memory
            }

            @Override
            public void close() {
                // the rows are in memory
            }
        };
    }

    @Override
    public OlapBuilderBaseDataTable createEmptyDiscoverTable(String tableName) {
        final OlapBuilderInMemoryLineDataTable table = new OlapBuilderInMemoryLineDataTable(tableName, "", ",");
        table.setDataSource(this);
        return table;
    }

    @Override
    protected List<Class<? extends OlapBuilderBaseDataTable>> getCreateTableTypes() {
        final List<Class<? extends OlapBuilderBaseDataTable>> types = new ArrayList<>();
        types.add(OlapBuilderInMemoryLineDataTable.class);
        return types;
    }
}
