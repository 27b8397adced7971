package rallemex.iccube.builder.datasource.memory;

import rallemex.iccube.builder.model.def.IOlapBuilderConnection;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.builder.model.impl.table.OlapBuilderBaseDataTable;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlTransient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A table whose rows are added by the server (e.g. monitoring counters); the rows are kept in
 * memory only (not persisted).
 */
@XmlRootElement(name = "inMemoryBufferDataTable")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderInMemoryBufferDataTable extends OlapBuilderBaseDataTable<OlapBuilderInMemoryDataSource> {

    @XmlTransient
    private final List<List<Object>> rows = new ArrayList<>();

    public OlapBuilderInMemoryBufferDataTable() {
    }

    public OlapBuilderInMemoryBufferDataTable(String name, IOlapBuilderDataColumnDef[] columns) {
        super(name);
        for (IOlapBuilderDataColumnDef column : columns) {
            addColumn(column);
        }
    }

    @Override
    public boolean isDiscoveredInDataSource() {
        return false;
    }

    public synchronized void addRow(Comparable[] values) {
        rows.add(new ArrayList<>(Arrays.asList((Object[]) values)));
    }

    public synchronized void resetData() {
        rows.clear();
    }

    @Override
    protected List<IOlapBuilderDataColumnDef> doDiscoverAllColumns(OlapRuntimeContext context, IOlapBuilderConnection connection) {
        return getAllColumns();
    }

    @Override
    public void readRows(OlapRuntimeContext context, IOlapBuilderConnection connection, int limit, RowConsumer consumer) {
        final List<List<Object>> copy;
        synchronized (this) {
            copy = new ArrayList<>(rows);
        }
        int count = 0;
        for (List<Object> row : copy) {
            if (!consumer.onRow(row) || (limit > 0 && ++count >= limit)) {
                return;
            }
        }
    }
}
