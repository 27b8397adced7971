/*
 * Base for engine queries that target no particular schema: getSchema returns null and
 * isSchemaWrite returns false. execute runs doExecute and turns a missing-schema exception or a
 * GviException into a generic error reply. Subclasses can therefore throw instead of building
 * error responses themselves.
 */
package rallemex.iccube.server.gvi.request.common;

import rallemex.iccube.olap.component.OlapMissingSchemaException;
import rallemex.iccube.server.gvi.request.common.errors.GviError;
import rallemex.iccube.server.gvi.request.common.errors.GviErrorCode;
import rallemex.iccube.server.gvi.request.common.errors.GviException;

import org.jetbrains.annotations.Nullable;

public abstract class GviOlapEngineQuery extends GviQuery {

    protected GviOlapEngineQuery(String uuid) {
        super(uuid);
    }

    @Override public @Nullable String getSchema() {
        return null;
    }

    @Override public boolean isSchemaWrite() {
        return false;
    }

    @Override public GviResponse execute(GviQueryContext queryContext) {
        try {
            return doExecute(queryContext);
        } catch (OlapMissingSchemaException ex) {
            // The schema name from the exception becomes the first error parameter.
            // GviErrorResponse later reads that parameter as the schema field.
            return asError(new GviError(GviErrorCode.MISSING_SCHEMA, ex.getSchemaName()));
        } catch (GviException ex) {
            return asError(ex.getError());
        }
    }

    protected abstract GviResponse doExecute(GviQueryContext queryContext) throws OlapMissingSchemaException, GviException;

}
