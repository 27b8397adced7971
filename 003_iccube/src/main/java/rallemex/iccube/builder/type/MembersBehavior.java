package rallemex.iccube.builder.type;

/**
 * How the members of a statistical dimension are built.
 */
public enum MembersBehavior {
    DEFAULT,
    DISCRETE,
    CONTINUOUS,
}
