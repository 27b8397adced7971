// Stand-in for the OLAP engine's OlapFactHierarchyAggregationType: the engine is not part of this build.
package rallemex.iccube.enums;

public enum OlapFactHierarchyAggregationType {
    ;

    public String getFriendlyName() {
        return name().toLowerCase();
    }
}
