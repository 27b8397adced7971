// Stand-in for the OLAP engine's MdxInfoTidyTable: the engine is not part of this build.
package rallemex.iccube.tidytable.info;

public class MdxInfoTidyTable {
}
