package rallemex.iccube.builder.datasource.csv;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.datasource.file.OlapBuilderBaseDirectoryDataSource;
import rallemex.iccube.builder.model.impl.table.OlapBuilderBaseDataTable;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A data source of CSV files of a directory.
 */
@XmlRootElement(name = "csvDataSource")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderCSVDataSource extends OlapBuilderBaseDirectoryDataSource<OlapBuilderCSVDataTable> {

    public static final CdProperty DIRECTORY = new CdReadWriteProperty(OlapBuilderCSVDataSource.class, "directory", CdProperty.Access.FIELD);
    public static final CdProperty CHECK_COLUMN_SIZE = new CdReadWriteProperty(OlapBuilderCSVDataSource.class, "checkColumnSize", CdProperty.Access.FIELD);

    public OlapBuilderCSVDataSource() {
    }

    public OlapBuilderCSVDataSource(String name, String directory) {
        super(name, directory);
    }

    @Override
    public OlapBuilderCSVDataTable createEmptyDiscoverTable(String tableName) {
        final OlapBuilderCSVDataTable table = new OlapBuilderCSVDataTable(tableName);
        table.setDataSource(this);
        return table;
    }

    @Override
    protected List<Class<? extends OlapBuilderBaseDataTable>> getCreateTableTypes() {
        final List<Class<? extends OlapBuilderBaseDataTable>> types = new ArrayList<>();
        types.add(OlapBuilderCSVDataTable.class);
        types.add(OlapBuilderMultiFilesCSVDataTable.class);
        types.add(OlapBuilderHttpCSVDataTable.class);
        return types;
    }
}
