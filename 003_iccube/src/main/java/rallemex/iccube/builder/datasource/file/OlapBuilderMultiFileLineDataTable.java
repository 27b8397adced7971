package rallemex.iccube.builder.datasource.file;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.model.def.IOlapBuilderConnection;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.IOException;
import java.util.List;

/**
 * A table read from the files of the directory matching the file filter (glob), one after the
 * other; the name of the file may be added as a column.
 */
@XmlRootElement(name = "multiFileLineDataTable")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderMultiFileLineDataTable extends OlapBuilderFileLineDataTable {

    public static final CdProperty FILEFILTER = new CdReadWriteProperty(OlapBuilderMultiFileLineDataTable.class, "fileFilter", CdProperty.Access.FIELD);
    public static final CdProperty FILE_NAME_SORTED = new CdReadWriteProperty(OlapBuilderMultiFileLineDataTable.class, "fileNameSorted", CdProperty.Access.FIELD);
    public static final CdProperty ADDFILENAME = new CdReadWriteProperty(OlapBuilderMultiFileLineDataTable.class, "addFileName", CdProperty.Access.FIELD);
    public static final CdProperty PARTITIONING_STRATEGY = new CdReadWriteProperty(OlapBuilderMultiFileLineDataTable.class, "partitioningStrategy", CdProperty.Access.FIELD);

    @XmlElement(name = "fileFilter")
    private String fileFilter;

    @XmlElement(name = "fileNameSorted")
    private boolean fileNameSorted;

    @XmlElement(name = "addFileName")
    private boolean addFileName;

    @XmlElement(name = "partitioningStrategy")
    private String partitioningStrategy;

    public OlapBuilderMultiFileLineDataTable() {
    }

    @Override
    public boolean isDiscoveredInDataSource() {
        return false;
    }

    @Override
    protected boolean isAddSourceName() {
        return addFileName;
    }

    @Override
    protected List<LineSource> openSources(OlapRuntimeContext context, IOlapBuilderConnection connection) throws IOException {
        return openFiles(connection, fileFilter, fileNameSorted);
    }
}
