// Stand-in for the OLAP engine's OlapEngineLoadTablePartitionsParams: the engine is not part of this build.
package rallemex.iccube.olap.component.command.builtin;

import java.util.List;

public class OlapEngineLoadTablePartitionsParams {

    public final String tableName;
    public boolean partitionsAsRange;
    public final List<String> partitions;

    public OlapEngineLoadTablePartitionsParams(final String tableName, final boolean partitionsAsRange, final List<String> partitions) {
        this.tableName = tableName;
        this.partitionsAsRange = partitionsAsRange;
        this.partitions = partitions;
    }
}
