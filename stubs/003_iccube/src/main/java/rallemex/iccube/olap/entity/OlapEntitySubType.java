// Stand-in for the OLAP engine's OlapEntitySubType: the engine is not part of this build.
package rallemex.iccube.olap.entity;

public enum OlapEntitySubType {
    CALCULATED
}
