/*
 * Registers the UI model type "cube" for OlapBuilderCube and declares its three string properties:
 * UUID, name and description.
 */
package rallemex.iccube.ux.builder.queries.cube.modeltypes;

import rallemex.iccube.builder.model.impl.OlapBuilderCube;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.model.UxModelType;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

public class UxBuilderCubeModelType extends UxModelType {
    protected UxBuilderCubeModelType() {
        super("cube", OlapBuilderCube.class);
    }

    @Override
    protected void doSetupProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable Object model) {
        // The three properties differ only in their flags: UUID and name differ in the first flag,
        // and name and description differ in the last.
        addProperty(context, OlapBuilderCube.UUID, UxFieldTypes.STRING, false, false, true);
        addProperty(context, OlapBuilderCube.NAME, UxFieldTypes.STRING, true, false, true);
        addProperty(context, OlapBuilderCube.DESCRIPTION, UxFieldTypes.STRING, true, false, false);
    }
}
