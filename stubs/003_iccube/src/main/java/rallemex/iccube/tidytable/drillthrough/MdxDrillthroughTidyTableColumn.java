// Stand-in for the OLAP engine's MdxDrillthroughTidyTableColumn: the engine is not part of this build.
package rallemex.iccube.tidytable.drillthrough;

public class MdxDrillthroughTidyTableColumn {
}
