// Stand-in for the OLAP engine's OlapTupleSet: the engine is not part of this build.
package rallemex.iccube.olap.entity.set;

public class OlapTupleSet<T> {
}
