package rallemex.iccube.authorizationx.flat.definition.docs;

import rallemex.iccube.authorizationx.flat.definition.OlapRoleFlatDefinitionParser;
import rallemex.iccube.fs.OlapPath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * The docs permissions of a role from a flat definition:
 * <pre>
 *   +docs              the permissions are the ones shared on the docs (meta-information); other statements are ignored
 *   read  /shared      read access to the docs below /shared
 *   write /shared/team write access to the docs below /shared/team
 *   none  /shared/hr   no access to the docs below /shared/hr
 * </pre>
 * The most specific path applies.
 */
public class OlapRoleFlatDocsProfile {

    private final String roleName;

    private final String definition;

    private final boolean useDocs;

    private final Map<OlapPath, OlapRoleFlatDocsAccessRights> rights = new LinkedHashMap<>();

    private final List<String> errors = new ArrayList<>();

    public OlapRoleFlatDocsProfile(final String roleName, @Nullable final String definition) {
        this.roleName = roleName;
        this.definition = definition != null ? definition : "";

        boolean docs = false;
        for (final String statement : OlapRoleFlatDefinitionParser.statements(definition)) {
            if ("+docs".equalsIgnoreCase(statement)) {
                docs = true;
                continue;
            }
            final String[] parts = statement.split("\\s+", 2);
            if (parts.length != 2 || !parts[1].startsWith("/")) {
                errors.add("unexpected statement [" + statement + "] (expected: read|write|none /path)");
                continue;
            }
            final OlapRoleFlatDocsAccessRights access;
            try {
                access = OlapRoleFlatDocsAccessRights.valueOf(parts[0].toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ex) {
                errors.add("unknown access rights [" + parts[0] + "]");
                continue;
            }
            rights.put(OlapPath.createFromSimplePath(parts[1].trim()), access);
        }
        this.useDocs = docs;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getDefinition() {
        return definition;
    }

    /**
     * Whether the permissions shared on the docs apply (instead of the paths of this profile).
     */
    public boolean isUseDocs() {
        return useDocs;
    }

    public boolean isOnError() {
        return !errors.isEmpty();
    }

    public List<String> getErrors() {
        return Collections.unmodifiableList(errors);
    }

    public boolean isEmpty() {
        return rights.isEmpty();
    }

    /**
     * The access rights on the doc at the given path (from the most specific path of the profile); null if none applies.
     */
    @Nullable
    public OlapRoleFlatDocsPermissions getMeta(final OlapPath path) {
        OlapPath best = null;
        for (final OlapPath candidate : rights.keySet()) {
            if (path.startsWith(candidate) && (best == null || candidate.size() > best.size())) {
                best = candidate;
            }
        }
        if (best == null) {
            return null;
        }
        return new OlapRoleFlatDocsPermissions(roleName, false, rights.get(best));
    }
}
