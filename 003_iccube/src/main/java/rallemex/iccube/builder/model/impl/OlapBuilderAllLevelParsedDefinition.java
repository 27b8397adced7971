package rallemex.iccube.builder.model.impl;

import org.jetbrains.annotations.Nullable;

/**
 * The all level of a hierarchy as given when the hierarchy is built: the name of the level and of
 * its member, or UNDEFINED (the defaults apply).
 */
public final class OlapBuilderAllLevelParsedDefinition {

    public static final OlapBuilderAllLevelParsedDefinition UNDEFINED = new OlapBuilderAllLevelParsedDefinition(null, null);

    @Nullable
    private final String levelName;

    @Nullable
    private final String memberName;

    private OlapBuilderAllLevelParsedDefinition(@Nullable String levelName, @Nullable String memberName) {
        this.levelName = levelName;
        this.memberName = memberName;
    }

    public static OlapBuilderAllLevelParsedDefinition create(String levelName, String memberName) {
        return new OlapBuilderAllLevelParsedDefinition(levelName, memberName);
    }

    public boolean isUndefined() {
        return this == UNDEFINED;
    }

    @Nullable
    public String getLevelName() {
        return levelName;
    }

    @Nullable
    public String getMemberName() {
        return memberName;
    }
}
