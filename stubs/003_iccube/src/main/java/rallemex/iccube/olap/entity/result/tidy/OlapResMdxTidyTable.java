// Stand-in for the OLAP engine's OlapResMdxTidyTable: the engine is not part of this build.
package rallemex.iccube.olap.entity.result.tidy;

public class OlapResMdxTidyTable {
}
