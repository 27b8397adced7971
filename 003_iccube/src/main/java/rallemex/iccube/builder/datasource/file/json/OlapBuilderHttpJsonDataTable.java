package rallemex.iccube.builder.datasource.file.json;

import rallemex.iccube.builder.datasource.file.OlapBuilderFileDataSources;
import rallemex.iccube.builder.model.def.IOlapBuilderConnection;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A table read from a JSON document at a URL (with the authentication of its data source).
 */
@XmlRootElement(name = "httpJsonDataTable")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderHttpJsonDataTable extends OlapBuilderBaseJsonDataTable {

    public OlapBuilderHttpJsonDataTable() {
    }

    @Override
    public boolean isDiscoveredInDataSource() {
        return false;
    }

    @Override
    protected List<JsonDocument> openDocuments(OlapRuntimeContext context, IOlapBuilderConnection connection) throws IOException {
        final List<JsonDocument> documents = new ArrayList<>();
        documents.add(new JsonDocument(getUrlPath(), OlapBuilderFileDataSources.openUrl(getUrlPath(), getDataSource())));
        return documents;
    }
}
