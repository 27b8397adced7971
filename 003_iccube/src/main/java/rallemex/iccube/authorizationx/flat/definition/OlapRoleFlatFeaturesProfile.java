package rallemex.iccube.authorizationx.flat.definition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Features allowed to a role from a flat definition: "+all", "-all", "+Feature", "-Feature" (later statements win).
 */
public abstract class OlapRoleFlatFeaturesProfile<E extends Enum<E>> {

    private final String roleName;

    private final String definition;

    private final EnumSet<E> allowed;

    private final List<String> errors = new ArrayList<>();

    protected OlapRoleFlatFeaturesProfile(final Class<E> type, final String roleName, @Nullable final String definition, final boolean allowedByDefault) {
        this.roleName = roleName;
        this.definition = definition != null ? definition : "";
        this.allowed = allowedByDefault ? EnumSet.allOf(type) : EnumSet.noneOf(type);

        for (final String statement : OlapRoleFlatDefinitionParser.statements(definition)) {
            final char sign = statement.charAt(0);
            if (sign != '+' && sign != '-') {
                errors.add("unexpected statement [" + statement + "] (expected +feature or -feature)");
                continue;
            }
            final String name = statement.substring(1).trim();
            if ("all".equalsIgnoreCase(name)) {
                if (sign == '+') {
                    allowed.addAll(EnumSet.allOf(type));
                } else {
                    allowed.clear();
                }
                continue;
            }
            final E feature = OlapRoleFlatDefinitionParser.feature(type, name);
            if (feature == null) {
                errors.add("unknown feature [" + name + "]");
            } else if (sign == '+') {
                allowed.add(feature);
            } else {
                allowed.remove(feature);
            }
        }
    }

    public String getRoleName() {
        return roleName;
    }

    public String getDefinition() {
        return definition;
    }

    public boolean isOnError() {
        return !errors.isEmpty();
    }

    public List<String> getErrors() {
        return Collections.unmodifiableList(errors);
    }

    public Set<E> getAllowedFeatures() {
        return Collections.unmodifiableSet(allowed);
    }
}
