package rallemex.iccube.builder.datasource.file.json;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.datasource.file.OlapBuilderBaseHttpDirectoryDataSource;
import rallemex.iccube.builder.model.impl.table.OlapBuilderBaseDataTable;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A data source of JSON documents: files of a directory or URLs.
 */
@XmlRootElement(name = "jsonDataSource")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderJsonDataSource extends OlapBuilderBaseHttpDirectoryDataSource<OlapBuilderBaseJsonDataTable> {

    public static final CdProperty DIRECTORY = new CdReadWriteProperty(OlapBuilderJsonDataSource.class, "directory", CdProperty.Access.FIELD);
    public static final CdProperty CHECK_COLUMN_SIZE = new CdReadWriteProperty(OlapBuilderJsonDataSource.class, "checkColumnSize", CdProperty.Access.FIELD);
    public static final CdProperty BASIC_USER = new CdReadWriteProperty(OlapBuilderJsonDataSource.class, "basicUser", CdProperty.Access.FIELD);
    public static final CdProperty BASIC_PWD = new CdReadWriteProperty(OlapBuilderJsonDataSource.class, "basicPassword", CdProperty.Access.FIELD);
    public static final CdProperty HEADER = new CdReadWriteProperty(OlapBuilderJsonDataSource.class, "header", CdProperty.Access.FIELD);

    public OlapBuilderJsonDataSource() {
    }

    public OlapBuilderJsonDataSource(String name, String directory) {
        super(name, directory);
    }

    @Override
    public OlapBuilderFileJsonDataTable createEmptyDiscoverTable(String tableName) {
        final OlapBuilderFileJsonDataTable table = new OlapBuilderFileJsonDataTable(tableName);
        table.setDataSource(this);
        return table;
    }

    @Override
    protected List<Class<? extends OlapBuilderBaseDataTable>> getCreateTableTypes() {
        final List<Class<? extends OlapBuilderBaseDataTable>> types = new ArrayList<>();
        types.add(OlapBuilderFileJsonDataTable.class);
        types.add(OlapBuilderMultiFileJsonDataTable.class);
        types.add(OlapBuilderHttpJsonDataTable.class);
        return types;
    }
}
