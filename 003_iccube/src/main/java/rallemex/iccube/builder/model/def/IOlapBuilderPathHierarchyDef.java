package rallemex.iccube.builder.model.def;

import rallemex.iccube.builder.model.impl.OlapBuilderDataColumnRef;

/**
 * A hierarchy whose members are given by a path column.
 */
public interface IOlapBuilderPathHierarchyDef extends IOlapBuilderHierarchyDef {

    OlapBuilderDataColumnRef getPathColumnRef();
}
