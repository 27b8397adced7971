// Stand-in for the OLAP engine's IOlapSchema: the engine is not part of this build.
package rallemex.iccube.olap.schema;

public interface IOlapSchema {

    String getName();

    boolean hasCubes();

    boolean hasDimensions();
}
