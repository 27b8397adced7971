package rallemex.iccube.builder.model.validation;

import rallemex.iccube.builder.errors.OlapBuilderErrorCode;
import rallemex.iccube.builder.model.def.IOlapBuilderCubeDef;
import rallemex.iccube.builder.model.def.IOlapBuilderScriptDef;
import rallemex.iccube.builder.model.impl.OlapBuilderScript;

import java.util.List;

/**
 * Validation of parts of a schema definition.
 */
public class OlapBuilderSchemaValidator {

    private OlapBuilderSchemaValidator() {
    }

    /**
     * The script needs a cube to run against when it has content. (The MDX itself is checked by
     * the engine when the schema is loaded.)
     */
    public static void validateScript(OlapBuilderValidationContext context, IOlapBuilderScriptDef script, List<IOlapBuilderCubeDef> cubes) {
        final String content = script instanceof OlapBuilderScript s ? s.getContent() : null;
        if (content != null && !content.isBlank() && cubes.isEmpty()) {
            context.addError(OlapBuilderErrorCode.FIELD_IS_EMPTY, "cube");
        }
    }
}
