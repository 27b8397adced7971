// Stand-in for the OLAP engine's OlapPartitioningType: the engine is not part of this build.
package rallemex.iccube.enums;

public enum OlapPartitioningType {
    
}
