// Stand-in for the OLAP engine's OlapEntitySubType: the engine is not part of this build.
package rallemex.iccube.olap.entity;

public enum OlapEntitySubType {
    CALCULATED("calc");

    private final String shortName;

    OlapEntitySubType(final String shortName) {
        this.shortName = shortName;
    }

    public String getShortName() {
        return shortName;
    }
}
