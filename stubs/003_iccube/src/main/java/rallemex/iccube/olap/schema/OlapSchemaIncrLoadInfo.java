// Stand-in for the OLAP engine's OlapSchemaIncrLoadInfo: the engine is not part of this build.
package rallemex.iccube.olap.schema;

/**
 * What an incremental load of a schema did (passed to the life-cycle listeners).
 */
public class OlapSchemaIncrLoadInfo {
}
