package rallemex.iccube.builder.model.def;

import rallemex.iccube.builder.model.impl.OlapBuilderDataColumnRef;

/**
 * A parent/child hierarchy.
 */
public interface IOlapParentChildHierarchyDef extends IOlapBuilderHierarchyDef {

    OlapBuilderDataColumnRef getMemberKeyColumnRef();
}
