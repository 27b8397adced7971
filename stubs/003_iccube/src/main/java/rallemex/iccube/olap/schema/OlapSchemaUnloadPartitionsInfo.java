// Stand-in for the OLAP engine's OlapSchemaUnloadPartitionsInfo: the engine is not part of this build.
package rallemex.iccube.olap.schema;

/**
 * What an unload of partitions did (passed to the life-cycle listeners).
 */
public class OlapSchemaUnloadPartitionsInfo {
}
