package rallemex.iccube.builder.datasource.file;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.model.impl.table.OlapBuilderBaseDataTable;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A data source of text files of a directory (or URLs).
 */
@XmlRootElement(name = "fileDataSource")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderFileDataSource extends OlapBuilderBaseHttpDirectoryDataSource<OlapBuilderBaseFileDataTable> {

    public static final CdProperty DIRECTORY = new CdReadWriteProperty(OlapBuilderFileDataSource.class, "directory", CdProperty.Access.FIELD);
    public static final CdProperty CHECK_COLUMN_SIZE = new CdReadWriteProperty(OlapBuilderFileDataSource.class, "checkColumnSize", CdProperty.Access.FIELD);
    public static final CdProperty BASIC_USER = new CdReadWriteProperty(OlapBuilderFileDataSource.class, "basicUser", CdProperty.Access.FIELD);
    public static final CdProperty BASIC_PWD = new CdReadWriteProperty(OlapBuilderFileDataSource.class, "basicPassword", CdProperty.Access.FIELD);
    public static final CdProperty HEADER = new CdReadWriteProperty(OlapBuilderFileDataSource.class, "header", CdProperty.Access.FIELD);

    public OlapBuilderFileDataSource() {
    }

    public OlapBuilderFileDataSource(String name, String directory) {
        super(name, directory);
    }

    @Override
    public OlapBuilderFileLineDataTable createEmptyDiscoverTable(String tableName) {
        final OlapBuilderFileLineDataTable table = new OlapBuilderFileLineDataTable(tableName);
        table.setDataSource(this);
        return table;
    }

    @Override
    protected List<Class<? extends OlapBuilderBaseDataTable>> getCreateTableTypes() {
        final List<Class<? extends OlapBuilderBaseDataTable>> types = new ArrayList<>();
        types.add(OlapBuilderFileLineDataTable.class);
        types.add(OlapBuilderMultiFileLineDataTable.class);
        types.add(OlapBuilderHttpFileLineDataTable.class);
        return types;
    }
}
