package rallemex.iccube.builder.model.impl.view.java;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.model.impl.view.common.OlapBuilderBaseLanguageDataView;
import rallemex.iccube.builder.model.impl.view.common.OlapBuilderMultiTableDataView;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * A view computed by Java code (see OlapBuilderJavaViewApi), which may also read a cached table or
 * view.
 */
@XmlRootElement(name = "javaDataView")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderJavaDataView extends OlapBuilderBaseLanguageDataView<OlapBuilderJavaDataView> {

    public static final CdProperty JAVA_CODE = new CdReadWriteProperty(OlapBuilderJavaDataView.class, "javaCode", CdProperty.Access.FIELD);
    public static final CdProperty CACHED_TABULARDATA_IDS = OlapBuilderMultiTableDataView.TABULAR_DATA;

    @XmlElement(name = "javaCode")
    private String javaCode;

    public OlapBuilderJavaDataView() {
    }

    @Override
    public String getJavaCode() {
        return javaCode;
    }
}
