package rallemex.iccube.builder.type;

/**
 * How member names differing only by case are handled.
 */
public enum MembersUpperLowerStrategyType {
    CASE_SENSITIVE,
    CASE_INSENSITIVE_FIRST,
    CASE_INSENSITIVE_LAST;

    public static MembersUpperLowerStrategyType getDefault() {
        return CASE_SENSITIVE;
    }
}
