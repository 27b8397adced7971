// Stand-in for the OLAP engine's OlapSchemaFunctionRepository: the engine is not part of this build.
package rallemex.iccube.olap.schema;

import rallemex.iccube.olap.eval.function.OlapFunctionRepository;

/**
 * The MDX functions of a schema (declared by its scripts) on top of the server's functions.
 */
public class OlapSchemaFunctionRepository {

    private final OlapFunctionRepository serverFunctions;

    public OlapSchemaFunctionRepository(final OlapFunctionRepository serverFunctions) {
        this.serverFunctions = serverFunctions;
    }

    public OlapFunctionRepository getServerFunctions() {
        return serverFunctions;
    }

    /**
     * A copy that later changes of this repository do not affect.
     */
    public OlapSchemaFunctionRepository createSnapshot() {
        return new OlapSchemaFunctionRepository(serverFunctions);
    }
}
