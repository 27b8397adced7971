package rallemex.iccube.builder.model.impl.reportquery;

import rallemex.iccube.builder.model.def.IOlapBuilderSchemaDef;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;

import org.jetbrains.annotations.Nullable;

/**
 * The context of a query run by a report directly against a data source of a schema (e.g. SQL).
 */
public class OlapReportQueryContext {

    private final OlapEngineRequestContext requestContext;

    @Nullable
    private final String snapshot;

    private final IOlapBuilderSchemaDef schema;

    public OlapReportQueryContext(OlapEngineRequestContext requestContext, @Nullable String snapshot, IOlapBuilderSchemaDef schema) {
        this.requestContext = requestContext;
        this.snapshot = snapshot;
        this.schema = schema;
    }

    public OlapEngineRequestContext getRequestContext() {
        return requestContext;
    }

    @Nullable
    public String getSnapshot() {
        return snapshot;
    }

    public IOlapBuilderSchemaDef getSchema() {
        return schema;
    }
}
