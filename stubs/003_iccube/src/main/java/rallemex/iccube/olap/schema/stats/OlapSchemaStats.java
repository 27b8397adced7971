// Stand-in for the OLAP engine's OlapSchemaStats: the engine is not part of this build.
package rallemex.iccube.olap.schema.stats;

public class OlapSchemaStats {
}
