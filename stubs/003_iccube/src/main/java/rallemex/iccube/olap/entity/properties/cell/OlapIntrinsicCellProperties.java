// Stand-in for the OLAP engine's OlapIntrinsicCellProperties: the engine is not part of this build.
package rallemex.iccube.olap.entity.properties.cell;

import java.util.List;

public final class OlapIntrinsicCellProperties {

    public static final OlapCellProperty VALUE = new OlapCellProperty("VALUE");
    public static final OlapCellProperty FORMATTED_VALUE = new OlapCellProperty("FORMATTED_VALUE");
    public static final OlapCellProperty CELL_ORDINAL = new OlapCellProperty("CELL_ORDINAL");

    /**
     * The cell properties of an MDX request that names none (the MDX defaults).
     */
    public static final List<OlapCellProperty> DEFAULT_EX = List.of(VALUE, FORMATTED_VALUE, CELL_ORDINAL);

    private OlapIntrinsicCellProperties() {
    }
}
