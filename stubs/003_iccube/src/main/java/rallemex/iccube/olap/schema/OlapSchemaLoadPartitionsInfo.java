// Stand-in for the OLAP engine's OlapSchemaLoadPartitionsInfo: the engine is not part of this build.
package rallemex.iccube.olap.schema;

/**
 * What a load of partitions did (passed to the life-cycle listeners).
 */
public class OlapSchemaLoadPartitionsInfo {
}
