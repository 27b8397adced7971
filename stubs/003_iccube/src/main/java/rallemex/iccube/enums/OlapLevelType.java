// Stand-in for the OLAP engine's OlapLevelType: the engine is not part of this build.
package rallemex.iccube.enums;

public enum OlapLevelType {
    REGULAR,
    YEAR,
    HALF_YEAR,
    QUARTER,
    MONTH,
    WEEK,
    DAY,
    DAY_MONTH,
    DAY_YEAR,
    HOUR,
    HALF_HOUR,
    QUARTER_HOUR,
    MINUTE,
    SECOND;

    /**
     * The level is finer than a day (its members carry a time).
     */
    public boolean hasTimeInformation() {
        return switch (this) {
            case HOUR, HALF_HOUR, QUARTER_HOUR, MINUTE, SECOND -> true;
            default -> false;
        };
    }
}
