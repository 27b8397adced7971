/*
 * Pairs a schema name with its factory file; both are stored as given and returned unchanged by
 * the getters.
 */
package rallemex.iccube.ux.builder.service;

import java.io.File;

public class UxBuilderSchemaInfo
{
    private final String schemaName;
    private final File factoryFile;

    public UxBuilderSchemaInfo(String schemaName, File factoryFile) {
        this.schemaName = schemaName;
        this.factoryFile = factoryFile;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public File getFactoryFile() {
        return factoryFile;
    }
}
