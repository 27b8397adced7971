// Stand-in for the OLAP engine's OlapEngineRestoreSchemaParams: the engine is not part of this build.
package rallemex.iccube.olap.component.command.builtin;

import java.io.File;

public class OlapEngineRestoreSchemaParams {

    public final boolean inCluster;
    public final String node;
    public final File schemaFactoryFile;
    public final String schemaName;
    public final String timestamp;
    public final String mode;
    public final boolean backupOff;
    public final int waitS;
    public final int cancelS;

    public OlapEngineRestoreSchemaParams(final boolean inCluster, final String node, final File schemaFactoryFile, final String schemaName,
                                         final String timestamp, final String mode, final boolean backupOff, final int waitS, final int cancelS) {
        this.inCluster = inCluster;
        this.node = node;
        this.schemaFactoryFile = schemaFactoryFile;
        this.schemaName = schemaName;
        this.timestamp = timestamp;
        this.mode = mode;
        this.backupOff = backupOff;
        this.waitS = waitS;
        this.cancelS = cancelS;
    }
}
