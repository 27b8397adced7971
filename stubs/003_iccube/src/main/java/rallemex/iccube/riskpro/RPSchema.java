// Stand-in for the OLAP engine's RPSchema: the engine is not part of this build.
package rallemex.iccube.riskpro;

public class RPSchema {
}
