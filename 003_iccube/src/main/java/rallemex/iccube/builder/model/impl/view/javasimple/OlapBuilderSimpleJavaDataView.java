package rallemex.iccube.builder.model.impl.view.javasimple;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * A Java view given as the body of its row method plus its imports.
 */
@XmlRootElement(name = "simpleJavaDataView")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderSimpleJavaDataView extends OlapBuilderBaseSimpleJavaDataView<OlapBuilderSimpleJavaDataView> {

    public static final CdProperty IMPORT_STRING = new CdReadWriteProperty(OlapBuilderSimpleJavaDataView.class, "importString", CdProperty.Access.FIELD);
    public static final CdProperty JAVA_CODE = OlapBuilderBaseSimpleJavaDataView.JAVA_CODE;

    @XmlElement(name = "importString")
    private String importString;

    public OlapBuilderSimpleJavaDataView() {
    }

    @Override
    public String getImportString() {
        return importString;
    }
}
