// Stand-in for the OLAP engine's OlapCellProperty: the engine is not part of this build.
package rallemex.iccube.olap.entity.properties.cell;

/**
 * A cell property an MDX request asks for (e.g. VALUE, FORMATTED_VALUE).
 */
public record OlapCellProperty(String name) {
}
