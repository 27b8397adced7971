// Stand-in for the OLAP engine's OlapCodeCompletionCubeContextInfo: the engine is not part of this build.
package rallemex.iccube.olap.goodies.codecompletion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.olap.cube.OlapCube;
import rallemex.iccube.olap.entity.dimension.OlapDimension;
import rallemex.iccube.olap.entity.permissions.IOlapDimensionsPermission;
import rallemex.iccube.olap.entity.permissions.IOlapSchemaPermission;
import rallemex.iccube.olap.schema.OlapSchema;

/**
 * Completion of an MDX statement on a cube (if any): the names of its dimensions.
 */
public class OlapCodeCompletionCubeContextInfo extends OlapCodeCompletionContextInfo {

    @Nullable
    private final OlapSchema schema;
    @Nullable
    private final OlapCube cube;

    public OlapCodeCompletionCubeContextInfo(final OlapEngineRequestContext context, @Nullable final OlapSchema schema, @Nullable final OlapCube cube) {
        super(context);
        this.schema = schema;
        this.cube = cube;
    }

    @Override
    public Collection<String> getWords() {
        final List<String> words = new ArrayList<>();
        if (schema != null && cube != null) {
            final IOlapSchemaPermission permission = getContext().getSchemaPermissions(schema);
            if (permission != null) {
                final IOlapDimensionsPermission dimensions = permission.getDimensionsPermissions(cube);
                final OlapNameContext names = dimensions.getNamingContext(getContext().getNameContext());
                for (final OlapDimension dimension : cube.getDimensions(dimensions)) {
                    words.add(dimension.getName(names));
                }
            }
        }
        return words;
    }
}
