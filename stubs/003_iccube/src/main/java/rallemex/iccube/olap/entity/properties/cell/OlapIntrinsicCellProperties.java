// Stand-in for the OLAP engine's OlapIntrinsicCellProperties: the engine is not part of this build.
package rallemex.iccube.olap.entity.properties.cell;

public class OlapIntrinsicCellProperties {
}
