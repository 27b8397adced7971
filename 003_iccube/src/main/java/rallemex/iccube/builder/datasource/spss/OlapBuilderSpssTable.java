package rallemex.iccube.builder.datasource.spss;

import rallemex.iccube.builder.errors.OlapBuilderErrorCode;
import rallemex.iccube.builder.errors.OlapBuilderErrorException;
import rallemex.iccube.builder.model.def.IOlapBuilderConnection;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.impl.table.OlapBuilderBaseDataTable;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.List;

/**
 * A table of an SPSS file (a variable and its answers, or the data). Not readable in this server.
 */
@XmlRootElement(name = "spssTable")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderSpssTable extends OlapBuilderBaseDataTable<OlapBuilderSpssDataSource> {

    public OlapBuilderSpssTable() {
    }

    public OlapBuilderSpssTable(String name, String description) {
        super(name);
        setDescription(description);
    }

    @Override
    protected List<IOlapBuilderDataColumnDef> doDiscoverAllColumns(OlapRuntimeContext context, IOlapBuilderConnection connection) {
        throw new OlapBuilderErrorException(OlapBuilderErrorCode.DATASOURCE_NOT_AVAILABLE, getName(), "SPSS");
    }

    @Override
    public void readRows(OlapRuntimeContext context, IOlapBuilderConnection connection, int limit, RowConsumer consumer) {
        throw new OlapBuilderErrorException(OlapBuilderErrorCode.DATASOURCE_NOT_AVAILABLE, getName(), "SPSS");
    }
}
