// Stand-in for the OLAP engine's OlapStringEntity: the engine is not part of this build.
package rallemex.iccube.olap.entity.scalar;

public class OlapStringEntity {
}
