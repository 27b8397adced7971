package rallemex.iccube.authorizationx.flat.permissions.schema;

import rallemex.iccube.authorizationx.flat.definition.OlapRoleFlatDefinitionParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the schema access of a role from its flat schemas permissions:
 * <pre>
 *   +schemas / -schemas        access to all / no schema (default: none)
 *   +schema NAME / -schema NAME access to a given schema
 * </pre>
 * Later statements win; the other statements are the fine grained (MDX) permissions applied by the engine.
 */
public class OlapRoleFlatSchemaRegularPermissionBuilder {

    /**
     * Whether the built permissions are cached (per schema); switched off from the command line.
     */
    public static boolean SCHEMA_PERMISSIONS_CACHE_ACTIVATED = true;

    private final String roleName;

    private final String definition;

    private boolean allSchemas;

    private final Map<String, Boolean> schemas = new HashMap<>();

    private final List<String> mdxStatements = new ArrayList<>();

    public OlapRoleFlatSchemaRegularPermissionBuilder(final String roleName, final String definition) {
        this.roleName = roleName;
        this.definition = definition;
        for (final String statement : OlapRoleFlatDefinitionParser.statements(definition)) {
            final String lower = statement.toLowerCase();
            if (lower.equals("+schemas") || lower.equals("-schemas")) {
                allSchemas = statement.charAt(0) == '+';
                schemas.clear();
            } else if (lower.startsWith("+schema ") || lower.startsWith("-schema ")) {
                schemas.put(statement.substring("+schema ".length()).trim(), statement.charAt(0) == '+');
            } else {
                mdxStatements.add(statement);
            }
        }
    }

    public String getRoleName() {
        return roleName;
    }

    public String getDefinition() {
        return definition;
    }

    public boolean isSchemaAuthorized(final String schemaName) {
        final Boolean authorized = schemas.get(schemaName);
        return authorized != null ? authorized : allSchemas;
    }

    /**
     * The statements left to the engine (fine grained permissions within the schemas).
     */
    public List<String> getMdxStatements() {
        return Collections.unmodifiableList(mdxStatements);
    }
}
