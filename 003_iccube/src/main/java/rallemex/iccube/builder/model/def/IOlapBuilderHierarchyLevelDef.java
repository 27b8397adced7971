package rallemex.iccube.builder.model.def;

import rallemex.iccube.builder.model.impl.OlapBuilderDataColumnRef;
import rallemex.iccube.builder.model.impl.hierarchy.IOlapBuilderBaseHierarchyLevelDef;
import rallemex.iccube.enums.OlapLevelType;

import java.util.List;

/**
 * A level defined from columns of the dimension table.
 */
public interface IOlapBuilderHierarchyLevelDef extends IOlapBuilderBaseHierarchyLevelDef {

    /**
     * The type of the level members (time wizard levels), null when from the columns.
     */
    OlapLevelType getLevelType();

    List<OlapBuilderDataColumnRef> getKeyColumnsRef();

    OlapBuilderDataColumnRef getNameColumnRef();
}
