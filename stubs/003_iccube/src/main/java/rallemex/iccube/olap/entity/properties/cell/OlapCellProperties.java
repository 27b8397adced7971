// Stand-in for the OLAP engine's OlapCellProperties: the engine is not part of this build.
package rallemex.iccube.olap.entity.properties.cell;

public class OlapCellProperties {
}
