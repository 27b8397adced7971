package rallemex.iccube.builder.datasource.spss;

import rallemex.iccube.builder.errors.OlapBuilderErrorCode;
import rallemex.iccube.builder.errors.OlapBuilderErrorException;
import rallemex.iccube.builder.model.def.IOlapBuilderConnection;
import rallemex.iccube.builder.model.def.IOlapBuilderDataSource;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The connection to an SPSS file. Reading SPSS files is not available in this server: opening the
 * connection reports the data source as not available.
 */
public class OlapBuilderSpssConnection implements IOlapBuilderConnection {

    private final OlapBuilderSpssDataSource dataSource;

    public OlapBuilderSpssConnection(OlapBuilderSpssDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public IOlapBuilderDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public void open(OlapRuntimeContext context) {
        throw new OlapBuilderErrorException(OlapBuilderErrorCode.DATASOURCE_NOT_AVAILABLE, dataSource.getName(), "SPSS");
    }

    @Override
    public void openForCheckConnection(OlapRuntimeContext context) {
        open(context);
    }

    @Override
    public void close() {
        // never opened
    }

    /**
     * The variables mapped to tables (none: the file is not read here).
     */
    public List<OlapBuilderSpssMappers> getRefTables() {
        return new ArrayList<>();
    }

    @Nullable
    public OlapBuilderSpssMappers getRefData() {
        return null;
    }

    public List<OlapBuilderSpssMappers> getMeasures() {
        return new ArrayList<>();
    }
}
