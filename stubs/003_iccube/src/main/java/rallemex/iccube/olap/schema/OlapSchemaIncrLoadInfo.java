// Stand-in for the OLAP engine's OlapSchemaIncrLoadInfo: the engine is not part of this build.
package rallemex.iccube.olap.schema;

public class OlapSchemaIncrLoadInfo {
}
