package rallemex.iccube.builder;

import rallemex.iccube.olap.component.command.builtin.OlapEngineLoadSchemaParams;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;

import org.jetbrains.annotations.Nullable;

/**
 * What a build (load) of schema entities runs with: the request, the load parameters, the mode
 * and, when loading part of a schema, the schema, cube and measure group concerned.
 */
public class OlapBuilderContext {

    private final OlapEngineRequestContext requestContext;

    private final OlapEngineLoadSchemaParams params;

    private final OlapBuilderContextMode mode;

    @Nullable
    private final String schemaName;

    @Nullable
    private final String cubeName;

    @Nullable
    private final String measureGroupName;

    public OlapBuilderContext(OlapEngineRequestContext requestContext, OlapEngineLoadSchemaParams params, OlapBuilderContextMode mode,
                              @Nullable String schemaName, @Nullable String cubeName, @Nullable String measureGroupName) {
        this.requestContext = requestContext;
        this.params = params;
        this.mode = mode;
        this.schemaName = schemaName;
        this.cubeName = cubeName;
        this.measureGroupName = measureGroupName;
    }

    public OlapEngineRequestContext getRequestContext() {
        return requestContext;
    }

    public OlapEngineLoadSchemaParams getParams() {
        return params;
    }

    public OlapBuilderContextMode getMode() {
        return mode;
    }

    @Nullable
    public String getSchemaName() {
        return schemaName;
    }

    @Nullable
    public String getCubeName() {
        return cubeName;
    }

    @Nullable
    public String getMeasureGroupName() {
        return measureGroupName;
    }
}
