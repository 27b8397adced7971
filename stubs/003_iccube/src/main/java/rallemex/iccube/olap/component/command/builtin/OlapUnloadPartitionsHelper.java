// Stand-in for the OLAP engine's OlapUnloadPartitionsHelper: the engine is not part of this build.
package rallemex.iccube.olap.component.command.builtin;

import rallemex.common.exception.CdError;
import rallemex.common.exception.CdErrorCode;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.schema.OlapSchema;

/**
 * Partitions and measure groups are the data of cubes, which the engine (not part of this build)
 * would read: the request fails for a loaded schema (its tables are not read here) as for an unknown one.
 */
public class OlapUnloadPartitionsHelper {

    private final OlapEngineRequestContext context;

    public OlapUnloadPartitionsHelper(final OlapEngineRequestContext context) {
        this.context = context;
    }

    public OlapSchemaLifeCycleStatus unloadPartitions(final OlapEngineUnloadPartitionsParams params) {
        final OlapSchema schema = context.getOlapEngineComponent().lookupLoadedSchema(context.asRuntimeContext(), params.schemaName);
        final String reason = schema == null ? "schema not loaded" : "the OLAP engine is not part of this build";
        return new OlapSchemaLifeCycleStatus(params.schemaName, OlapSchemaLoadStatus.PARTITIONS_LOAD_ERROR,
            CdError.create(CdErrorCode.UNEXPECTED, "[" + params.schemaName + "] " + reason));
    }
}
