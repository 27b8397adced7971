// Stand-in for the OLAP engine's OlapSchemaFunctionRepository: the engine is not part of this build.
package rallemex.iccube.olap.schema;

public class OlapSchemaFunctionRepository {
}
