// Stand-in for the OLAP engine's OlapMdxStatementWithCubeSelectExecutionContext: the engine is not part of this build.
package rallemex.iccube.olap.eval.select.context;

public class OlapMdxStatementWithCubeSelectExecutionContext {
}
