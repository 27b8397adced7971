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
 * A table of text lines read from a URL (with the authentication of its data source).
 */
@XmlRootElement(name = "httpFileLineDataTable")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderHttpFileLineDataTable extends OlapBuilderFileLineDataTable {

    public static final CdProperty URL_PATH = new CdReadWriteProperty(OlapBuilderHttpFileLineDataTable.class, "urlPath", CdProperty.Access.FIELD);

    @XmlElement(name = "urlPath")
    private String urlPath;

    public OlapBuilderHttpFileLineDataTable() {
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
