// Stand-in for the OLAP engine's OlapCodeCompletionSchemaContextInfo: the engine is not part of this build.
package rallemex.iccube.olap.goodies.codecompletion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.cube.OlapCube;
import rallemex.iccube.olap.entity.permissions.IOlapSchemaPermission;
import rallemex.iccube.olap.schema.OlapSchema;

/**
 * Completion of an MDX statement on a schema (if any): the names of its cubes.
 */
public class OlapCodeCompletionSchemaContextInfo extends OlapCodeCompletionContextInfo {

    @Nullable
    private final OlapSchema schema;

    public OlapCodeCompletionSchemaContextInfo(final OlapEngineRequestContext context, @Nullable final OlapSchema schema) {
        super(context);
        this.schema = schema;
    }

    @Override
    public Collection<String> getWords() {
        final List<String> words = new ArrayList<>();
        if (schema != null) {
            final IOlapSchemaPermission permission = getContext().getSchemaPermissions(schema);
            if (permission != null) {
                for (final OlapCube cube : schema.getCubes(permission)) {
                    words.add(cube.getName(getContext().getNameContext()));
                }
            }
        }
        return words;
    }
}
