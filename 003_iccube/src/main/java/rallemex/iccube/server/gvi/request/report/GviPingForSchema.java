/*
 * Reports whether a named schema is among the schemas the current user is authorised to see.
 * doExecute gets the authorised schema infos from the OLAP engine request context. It compares
 * each name with the requested schema without regard to case, and wraps the outcome in a
 * PING_SCHEMA payload. The payload carries the requested name when a match exists and null
 * otherwise, including when no schema name was given.
 */
package rallemex.iccube.server.gvi.request.report;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.olap.component.OlapMissingSchemaException;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.schema.OlapSchemaInfo;
import rallemex.iccube.server.gvi.request.common.GviPayloadResponse;
import rallemex.iccube.server.gvi.request.common.GviQueryContext;
import rallemex.iccube.server.gvi.request.common.GviResponse;
import rallemex.iccube.server.gvi.request.common.GviSchemaOlapEngineQuery;
import rallemex.iccube.server.gvi.request.common.errors.GviException;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class GviPingForSchema extends GviSchemaOlapEngineQuery {

    public GviPingForSchema(String uuid, String schema) {
        super(uuid, schema);
    }

    @Override
    public String getUserFriendlyTypeName() {
        return "GVI Ping for Schema";
    }

    @Override
    protected GviResponse doExecute(GviQueryContext queryContext) throws OlapMissingSchemaException, GviException {
        OlapEngineRequestContext requestContext = queryContext.getOlapEngineRequestContext();
        // Only authorised schemas are searched, so a schema the user may not see answers exactly
        // as one that does not exist.
        List<OlapSchemaInfo> infos = getAuthorizedSchemaInfos(requestContext);
        String schema = getSchema();
        // A null or blank schema skips the search and falls through to the null result.
        if (CdStringUtils.isNotNullAndNotBlank(schema)) {
            for (OlapSchemaInfo info : infos) {
                // Matching ignores case: a request for "sales" matches a schema named "Sales", and
                // the payload echoes "sales", the requested spelling, not the stored name.
                if (schema.equalsIgnoreCase(info.getName())) {
                    return new GviPayloadResponse(new Result(schema));
                }
            }
        }
        // Reached when there is no match or no usable name; the payload's schema is then null.
        return new GviPayloadResponse(new Result(null));
    }

    /**
     * Payload for the ping answer; its schema field is either the requested name or null.
     */
    static class Result extends GviPayloadResponse.Payload {

        public static final String CLASS_ID = "PING_SCHEMA";

        @Nullable
        private final String schema;

        public Result(@Nullable String schema) {
            super(CLASS_ID);
            this.schema = schema;
        }
    }
}
