// Stand-in for the OLAP engine's OlapMemberNotKeyOrder: the engine is not part of this build.
package rallemex.iccube.enums;

public enum OlapMemberNotKeyOrder {
    LAST
}
