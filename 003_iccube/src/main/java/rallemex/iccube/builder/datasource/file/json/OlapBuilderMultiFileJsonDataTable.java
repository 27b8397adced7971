package rallemex.iccube.builder.datasource.file.json;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.datasource.file.OlapBuilderFileDataSources;
import rallemex.iccube.builder.model.def.IOlapBuilderConnection;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A table read from the JSON files of the directory matching the file filter (glob).
 */
@XmlRootElement(name = "multiFileJsonDataTable")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderMultiFileJsonDataTable extends OlapBuilderBaseJsonDataTable {

    public static final CdProperty FILEFILTER = new CdReadWriteProperty(OlapBuilderMultiFileJsonDataTable.class, "fileFilter", CdProperty.Access.FIELD);
    public static final CdProperty FILE_NAME_SORTED = new CdReadWriteProperty(OlapBuilderMultiFileJsonDataTable.class, "fileNameSorted", CdProperty.Access.FIELD);
    public static final CdProperty ADDFILENAME = new CdReadWriteProperty(OlapBuilderMultiFileJsonDataTable.class, "addFileName", CdProperty.Access.FIELD);

    @XmlElement(name = "fileFilter")
    private String fileFilter;

    @XmlElement(name = "fileNameSorted")
    private boolean fileNameSorted;

    @XmlElement(name = "addFileName")
    private boolean addFileName;

    public OlapBuilderMultiFileJsonDataTable() {
    }

    @Override
    public boolean isDiscoveredInDataSource() {
        return false;
    }

    @Override
    protected boolean isAddDocumentName() {
        return addFileName;
    }

    @Override
    protected List<JsonDocument> openDocuments(OlapRuntimeContext context, IOlapBuilderConnection connection) throws IOException {
        final List<JsonDocument> documents = new ArrayList<>();
        for (File file : OlapBuilderFileDataSources.listFiles(connection, fileFilter, fileNameSorted)) {
            documents.add(new JsonDocument(file.getName(), Files.newInputStream(file.toPath())));
        }
        return documents;
    }
}
