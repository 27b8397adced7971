// Stand-in for the OLAP engine's OlapMemberOrderKind: the engine is not part of this build.
package rallemex.iccube.enums;

public enum OlapMemberOrderKind {
    
}
