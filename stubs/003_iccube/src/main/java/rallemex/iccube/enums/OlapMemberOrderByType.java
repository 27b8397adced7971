// Stand-in for the OLAP engine's OlapMemberOrderByType: the engine is not part of this build.
package rallemex.iccube.enums;

public enum OlapMemberOrderByType {
    BY_KEY
}
