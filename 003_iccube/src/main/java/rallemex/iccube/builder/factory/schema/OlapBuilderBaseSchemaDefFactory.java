package rallemex.iccube.builder.factory.schema;

import rallemex.iccube.builder.model.def.IOlapBuilderSchemaDef;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlTransient;

import java.io.File;

import org.jetbrains.annotations.Nullable;

/**
 * A schema definition file: its revision (incremented on each save) and the file itself.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class OlapBuilderBaseSchemaDefFactory implements IOlapBuilderSchemaDefFactory {

    @XmlAttribute(name = "revisionNumber")
    private int revisionNumber;

    @XmlTransient
    private File xmlFile;

    @XmlTransient
    private String xmlDefinition;

    protected OlapBuilderBaseSchemaDefFactory() {
    }

    @Override
    public abstract IOlapBuilderSchemaDef getSchemaDefinition();

    @Override
    public int getRevisionNumber() {
        return revisionNumber;
    }

    public void setRevisionNumber(int revisionNumber) {
        this.revisionNumber = revisionNumber;
    }

    @Override
    @Nullable
    public File getXmlFile() {
        return xmlFile;
    }

    @Override
    public void setXmlFile(@Nullable File xmlFile) {
        this.xmlFile = xmlFile;
    }

    @Override
    @Nullable
    public String getXmlDefinition() {
        return xmlDefinition;
    }

    @Override
    public void setXmlDefinition(@Nullable String xmlDefinition) {
        this.xmlDefinition = xmlDefinition;
    }
}
