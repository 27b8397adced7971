// Stand-in for the OLAP engine's OlapSchemaFactoryInfo: the engine is not part of this build.
package rallemex.iccube.olap.component.schemas;

import java.io.File;
import org.jetbrains.annotations.Nullable;

/**
 * The short information of a schema definition file (.icc-schema): name, group, description,
 * revision and load-on-startup flag, and optionally the XML content.
 */
public class OlapSchemaFactoryInfo {

    private final File file;
    private final int revNumber;
    private final String name;
    @Nullable
    private final String group;
    @Nullable
    private final String description;
    private final boolean loadOnStartup;
    @Nullable
    private String contentDef;

    public OlapSchemaFactoryInfo(final File file, final int revNumber, final String name, @Nullable final String group,
                                 @Nullable final String description, final boolean loadOnStartup) {
        this.file = file;
        this.revNumber = revNumber;
        this.name = name;
        this.group = group;
        this.description = description;
        this.loadOnStartup = loadOnStartup;
    }

    public File getFile() {
        return file;
    }

    public int getRevNumber() {
        return revNumber;
    }

    public String getName() {
        return name;
    }

    @Nullable
    public String getGroup() {
        return group;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    public boolean isLoadOnStartup() {
        return loadOnStartup;
    }

    public long lastModified() {
        return file.lastModified();
    }

    @Nullable
    public String getDefContent() {
        return contentDef;
    }

    public void setContentDef(@Nullable final String contentDef) {
        this.contentDef = contentDef;
    }

    @Override
    public String toString() {
        return name + " [" + file + "]";
    }
}
