// Stand-in for the OLAP engine's OlapResMdxTidyMaterializedTableDeserializer: the engine is not part of this build.
package rallemex.iccube.olap.entity.result.tidy.debug;

public class OlapResMdxTidyMaterializedTableDeserializer {
}
