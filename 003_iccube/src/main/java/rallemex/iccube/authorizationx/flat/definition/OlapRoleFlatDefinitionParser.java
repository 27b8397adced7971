package rallemex.iccube.authorizationx.flat.definition;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The flat (text) permission definitions: one statement a line; blank lines and lines starting with "--" are ignored.
 */
public abstract class OlapRoleFlatDefinitionParser {
    private OlapRoleFlatDefinitionParser() {
    }

    public static List<String> statements(@Nullable final String definition) {
        final List<String> statements = new ArrayList<>();
        if (definition == null) {
            return statements;
        }
        for (final String line : definition.split("\r?\n")) {
            final String statement = line.trim();
            if (statement.isEmpty() || statement.startsWith("--")) {
                continue;
            }
            statements.add(statement);
        }
        return statements;
    }

    /**
     * Looks up an enum constant by name (case insensitive); null if none.
     */
    @Nullable
    public static <E extends Enum<E>> E feature(final Class<E> type, final String name) {
        for (final E value : type.getEnumConstants()) {
            if (value.name().equalsIgnoreCase(name)) {
                return value;
            }
        }
        return null;
    }
}
