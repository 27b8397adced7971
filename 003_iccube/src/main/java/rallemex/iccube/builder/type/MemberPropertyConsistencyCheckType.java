package rallemex.iccube.builder.type;

/**
 * Whether the member properties are checked to be consistent over the rows.
 */
public enum MemberPropertyConsistencyCheckType {
    NONE,
    ACTIVE,
}
