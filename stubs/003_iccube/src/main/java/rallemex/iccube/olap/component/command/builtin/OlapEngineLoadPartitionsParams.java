// Stand-in for the OLAP engine's OlapEngineLoadPartitionsParams: the engine is not part of this build.
package rallemex.iccube.olap.component.command.builtin;

import java.util.List;
import org.jetbrains.annotations.Nullable;

public class OlapEngineLoadPartitionsParams {

    @Nullable
    public final String node;
    public final String schemaName;
    public final String dataSourceName;
    public final List<OlapEngineLoadTablePartitionsParams> partitions;
    public final int waitS;
    public final int cancelS;
    public final boolean continueBackupOnError;

    public OlapEngineLoadPartitionsParams(@Nullable final String node, final String schemaName, final String dataSourceName,
                                          final List<OlapEngineLoadTablePartitionsParams> partitions, final int waitS, final int cancelS,
                                          final boolean continueBackupOnError) {
        this.node = node;
        this.schemaName = schemaName;
        this.dataSourceName = dataSourceName;
        this.partitions = partitions;
        this.waitS = waitS;
        this.cancelS = cancelS;
        this.continueBackupOnError = continueBackupOnError;
    }
}
