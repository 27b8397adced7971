// Stand-in for the OLAP engine's OlapResMdxTidyMaterializedTable: the engine is not part of this build.
package rallemex.iccube.olap.entity.result.tidy.debug;

public class OlapResMdxTidyMaterializedTable {
}
