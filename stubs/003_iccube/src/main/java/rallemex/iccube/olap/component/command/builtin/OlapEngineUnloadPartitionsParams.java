// Stand-in for the OLAP engine's OlapEngineUnloadPartitionsParams: the engine is not part of this build.
package rallemex.iccube.olap.component.command.builtin;

import java.util.List;
import org.jetbrains.annotations.Nullable;

public class OlapEngineUnloadPartitionsParams {

    @Nullable
    public final String node;
    public final String schemaName;
    public final String dataSourceName;
    public final String dataTableName;
    public final boolean asRange;
    public final List<String> partitions;
    public final int waitS;
    public final int cancelS;

    public OlapEngineUnloadPartitionsParams(@Nullable final String node, final String schemaName, final String dataSourceName,
                                            final String dataTableName, final boolean asRange, final List<String> partitions,
                                            final int waitS, final int cancelS) {
        this.node = node;
        this.schemaName = schemaName;
        this.dataSourceName = dataSourceName;
        this.dataTableName = dataTableName;
        this.asRange = asRange;
        this.partitions = partitions;
        this.waitS = waitS;
        this.cancelS = cancelS;
    }
}
