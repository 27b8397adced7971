// Stand-in for the OLAP engine's IOlapSerializedTidyResource: the engine is not part of this build.
package rallemex.iccube.olap.entity.result.tidy.serialize;

public interface IOlapSerializedTidyResource {
}
