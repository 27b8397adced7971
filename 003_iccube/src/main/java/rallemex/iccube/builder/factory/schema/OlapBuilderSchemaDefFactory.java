package rallemex.iccube.builder.factory.schema;

import rallemex.iccube.builder.model.impl.OlapBuilderSchema;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderHierarchyUniqueNameStyle;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.File;

import org.jetbrains.annotations.Nullable;

/**
 * The schema definition file as persisted (XML) in the data directory.
 */
@XmlRootElement(name = "schemaFactory")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderSchemaDefFactory extends OlapBuilderBaseSchemaDefFactory {

    @XmlElement(name = "schemaDefinition")
    private OlapBuilderSchema schemaDefinition;

    public OlapBuilderSchemaDefFactory() {
        this(new OlapBuilderSchema());
    }

    public OlapBuilderSchemaDefFactory(OlapBuilderSchema schemaDefinition) {
        this.schemaDefinition = schemaDefinition;
    }

    @Override
    public OlapBuilderSchema getSchemaDefinition() {
        return schemaDefinition;
    }

    @Override
    public String getSchemaName() {
        return schemaDefinition.getName();
    }

    @Override
    public String getSchemaGroup() {
        return schemaDefinition.getGroup();
    }

    @Override
    public String getSchemaDescription() {
        return schemaDefinition.getDescription();
    }

    @Override
    public boolean isLoadOnStartup() {
        return schemaDefinition.isLoadOnStartup();
    }

    @Override
    public boolean incrementalLoadActive() {
        return schemaDefinition.activateIncrementalLoad();
    }

    @Override
    public OlapBuilderHierarchyUniqueNameStyle getHierarchyUniqueNameStyle() {
        return schemaDefinition.getHierarchyUniqueNameStyle();
    }

    @Override
    public void setXmlFile(@Nullable File xmlFile) {
        super.setXmlFile(xmlFile);
        schemaDefinition.setXmlFile(xmlFile);
    }

    @Override
    public String toString() {
        return "OlapBuilderSchemaDefFactory[" + schemaDefinition.getName() + "]";
    }
}
