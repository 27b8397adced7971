// Stand-in for the OLAP engine's OlapStringEntity: the engine is not part of this build.
package rallemex.iccube.olap.entity.scalar;

import org.jetbrains.annotations.Nullable;

public class OlapStringEntity extends OlapScalarEntity {

    @Nullable
    private final String value;

    public OlapStringEntity(@Nullable final String value) {
        this.value = value;
    }

    @Override
    @Nullable
    public String getValue() {
        return value;
    }
}
