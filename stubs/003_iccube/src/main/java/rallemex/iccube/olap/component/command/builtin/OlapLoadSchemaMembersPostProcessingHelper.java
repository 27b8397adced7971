// Stand-in for the OLAP engine's OlapLoadSchemaMembersPostProcessingHelper: the engine is not part of this build.
package rallemex.iccube.olap.component.command.builtin;

import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.loggers.OlapLoggers;

/**
 * Members post-processing works on the members of the cubes, which a schema loaded by this build
 * does not have: there is nothing to process.
 */
public class OlapLoadSchemaMembersPostProcessingHelper {

    public void execute(final OlapEngineRequestContext context, final String schemaName) {
        OlapLoggers.SCHEMA.debug("[schema] no members post-processing for [" + schemaName + "] : the OLAP engine is not part of this build");
    }
}
