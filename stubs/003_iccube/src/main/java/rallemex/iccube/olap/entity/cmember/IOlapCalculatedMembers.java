// Stand-in for the OLAP engine's IOlapCalculatedMembers: the engine is not part of this build.
package rallemex.iccube.olap.entity.cmember;

public interface IOlapCalculatedMembers {
}
