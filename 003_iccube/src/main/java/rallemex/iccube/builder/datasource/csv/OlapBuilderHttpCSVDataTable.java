package rallemex.iccube.builder.datasource.csv;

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
 * A CSV table read from a URL.
 */
@XmlRootElement(name = "httpCsvDataTable")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderHttpCSVDataTable extends OlapBuilderCSVDataTable {

    public static final CdProperty URL_PATH = new CdReadWriteProperty(OlapBuilderHttpCSVDataTable.class, "urlPath", CdProperty.Access.FIELD);

    @XmlElement(name = "urlPath")
    private String urlPath;

    public OlapBuilderHttpCSVDataTable() {
    }

    @Override
    public boolean isDiscoveredInDataSource() {
        return false;
    }

    @Override
    protected List<LineSource> openSources(OlapRuntimeContext context, IOlapBuilderConnection connection) throws IOException {
        return openUrl(urlPath);
    }
}
