// Stand-in for the OLAP engine's OlapSchemaPartitionInformation: the engine is not part of this build.
package rallemex.iccube.olap.schema;

public class OlapSchemaPartitionInformation {
}
