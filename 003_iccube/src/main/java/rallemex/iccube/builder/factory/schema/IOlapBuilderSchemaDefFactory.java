package rallemex.iccube.builder.factory.schema;

import rallemex.iccube.builder.model.def.IOlapBuilderSchemaDef;
import rallemex.iccube.contextual.IOlapContextual;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderHierarchyUniqueNameStyle;

import java.io.File;

import org.jetbrains.annotations.Nullable;

/**
 * The content of a schema definition file: the schema definition and its revision.
 */
public interface IOlapBuilderSchemaDefFactory extends IOlapContextual {

    /**
     * Whether the schema is the one of the server monitoring.
     */
    default boolean isMonitoring() {
        return false;
    }

    /**
     * Whether the monitoring schema is secured with the schema permissions.
     */
    default boolean isMonitoringUsingSchemaPerms() {
        return false;
    }

    IOlapBuilderSchemaDef getSchemaDefinition();

    String getSchemaName();

    String getSchemaGroup();

    String getSchemaDescription();

    boolean isLoadOnStartup();

    boolean incrementalLoadActive();

    OlapBuilderHierarchyUniqueNameStyle getHierarchyUniqueNameStyle();

    int getRevisionNumber();

    @Nullable
    File getXmlFile();

    void setXmlFile(@Nullable File file);

    /**
     * The XML the factory has been read from (when not read from its file), null otherwise.
     */
    @Nullable
    String getXmlDefinition();

    void setXmlDefinition(@Nullable String xml);
}
