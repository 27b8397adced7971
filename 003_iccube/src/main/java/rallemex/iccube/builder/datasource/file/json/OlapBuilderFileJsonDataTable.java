package rallemex.iccube.builder.datasource.file.json;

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
 * A table read from a JSON file of the directory of its data source (its file name, by default the name of the table).
 */
@XmlRootElement(name = "fileJsonDataTable")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderFileJsonDataTable extends OlapBuilderBaseJsonDataTable {

    @XmlElement(name = "fileName")
    private String fileName;

    public OlapBuilderFileJsonDataTable() {
    }

    public OlapBuilderFileJsonDataTable(String name) {
        super(name);
        this.fileName = name;
    }

    @Override
    public String getFileName() {
        return fileName != null ? fileName : getName();
    }

    @Override
    protected List<JsonDocument> openDocuments(OlapRuntimeContext context, IOlapBuilderConnection connection) throws IOException {
        final File file = OlapBuilderFileDataSources.resolveFile(connection, getFileName());
        final List<JsonDocument> documents = new ArrayList<>();
        documents.add(new JsonDocument(file.getName(), Files.newInputStream(file.toPath())));
        return documents;
    }
}
