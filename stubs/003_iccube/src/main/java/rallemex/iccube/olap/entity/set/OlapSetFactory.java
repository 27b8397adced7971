// Stand-in for the OLAP engine's OlapSetFactory: the engine is not part of this build.
package rallemex.iccube.olap.entity.set;

import java.util.List;

public final class OlapSetFactory {

    private OlapSetFactory() {
    }

    public static <T> OlapTupleSet<T> instance(final List<T> items) {
        return new OlapTupleSet<>(items);
    }
}
