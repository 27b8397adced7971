package rallemex.iccube.builder.model.impl.view.javasimple;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.errors.OlapBuilderErrorCode;
import rallemex.iccube.builder.errors.OlapBuilderErrorException;
import rallemex.iccube.builder.model.impl.view.common.OlapBuilderBaseLanguageDataView;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.Objects;

/**
 * A view whose rows are computed by Java code (compiled when the view is saved or loaded).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class OlapBuilderBaseSimpleJavaDataView<DV extends OlapBuilderBaseSimpleJavaDataView> extends OlapBuilderBaseLanguageDataView<DV> {

    public static final CdProperty JAVA_CODE = new CdReadWriteProperty(OlapBuilderBaseSimpleJavaDataView.class, "javaCode", CdProperty.Access.FIELD);

    @XmlElement(name = "javaCode")
    private String javaCode;

    protected OlapBuilderBaseSimpleJavaDataView() {
    }

    @Override
    public String getJavaCode() {
        return javaCode;
    }

    /**
     * Whether the code differs from the code of this view.
     */
    public boolean needsRecompile(String code) {
        return !Objects.equals(javaCode, code);
    }

    /**
     * The compiled view (compilation errors are JAVA_VIEW_ERROR errors); with the compilation
     * disabled the error says so.
     */
    public Object getOrCreateInstance(OlapBuilderJavaViewCompilationContext context) {
        if (context.getMode() == OlapBuilderJavaViewCompilationMode.DISABLED) {
            throw new OlapBuilderErrorException(OlapBuilderErrorCode.JAVA_VIEW_ERROR, getName(), "the compilation of Java views is disabled");
        }
        return getOrCreateCode();
    }
}
