// Stand-in for the OLAP engine's OlapSerializedTidyResourceFactory: the engine is not part of this build.
package rallemex.iccube.olap.entity.result.tidy.serialize;

public class OlapSerializedTidyResourceFactory {
}
