// Stand-in for the OLAP engine's MdxInfoTidyTable: the engine is not part of this build.
package rallemex.iccube.tidytable.info;

import java.util.List;

import rallemex.iccube.olap.entity.result.tidy.TidyTableClassID;
import rallemex.iccube.tidytable.drillthrough.MdxDrillthroughTidyTableColumn;

/**
 * A one row tidy table telling what a statement did (error flag, type and details); serialized as
 * is (JSON, Gson).
 */
public class MdxInfoTidyTable {

    private final String classID = TidyTableClassID.MDX_DRILLTHROUGH_TABLE.name();
    private final int rowCount = 1;
    private final List<MdxDrillthroughTidyTableColumn> columns;

    public MdxInfoTidyTable(final String type, final String details, final boolean error) {
        final MdxDrillthroughTidyTableColumn errorC = new MdxDrillthroughTidyTableColumn("$ic3.error$");
        errorC.addValue(error);
        final MdxDrillthroughTidyTableColumn typeC = new MdxDrillthroughTidyTableColumn("$ic3.type$");
        typeC.addValue(type);
        final MdxDrillthroughTidyTableColumn detailsC = new MdxDrillthroughTidyTableColumn("$ic3.details$");
        detailsC.addValue(details);
        this.columns = List.of(errorC, typeC, detailsC);
        for (final MdxDrillthroughTidyTableColumn column : columns) {
            column.inferType();
            column.freeze();
        }
    }
}
