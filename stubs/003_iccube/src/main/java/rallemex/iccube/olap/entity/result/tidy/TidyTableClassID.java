// Stand-in for the OLAP engine's TidyTableClassID: the engine is not part of this build.
package rallemex.iccube.olap.entity.result.tidy;

public enum TidyTableClassID {
    MDX_DRILLTHROUGH_TABLE
}
