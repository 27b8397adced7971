// Stand-in for the OLAP engine's OlapSchemaLoadPartitionsInfo: the engine is not part of this build.
package rallemex.iccube.olap.schema;

public class OlapSchemaLoadPartitionsInfo {
}
