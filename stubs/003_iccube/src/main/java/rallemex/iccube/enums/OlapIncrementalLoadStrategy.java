// Stand-in for the OLAP engine's OlapIncrementalLoadStrategy: the engine is not part of this build.
package rallemex.iccube.enums;

public enum OlapIncrementalLoadStrategy {
    FULL_RELOAD,
    NO_UPDATE
}
