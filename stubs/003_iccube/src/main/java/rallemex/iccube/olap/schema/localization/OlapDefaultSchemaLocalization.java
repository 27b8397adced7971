// Stand-in for the OLAP engine's OlapDefaultSchemaLocalization: the engine is not part of this build.
package rallemex.iccube.olap.schema.localization;

public class OlapDefaultSchemaLocalization {
}
