// Stand-in for the OLAP engine's OlapEngineLoadMeasureGroupParams: the engine is not part of this build.
package rallemex.iccube.olap.component.command.builtin;

import org.jetbrains.annotations.Nullable;

public class OlapEngineLoadMeasureGroupParams {

    @Nullable
    public final String node;
    public final String schemaName;
    public final String cubeName;
    public final String measureGroupName;
    public final int waitS;
    public final int cancelS;

    public OlapEngineLoadMeasureGroupParams(@Nullable final String node, final String schemaName, final String cubeName,
                                            final String measureGroupName, final int waitS, final int cancelS) {
        this.node = node;
        this.schemaName = schemaName;
        this.cubeName = cubeName;
        this.measureGroupName = measureGroupName;
        this.waitS = waitS;
        this.cancelS = cancelS;
    }
}
