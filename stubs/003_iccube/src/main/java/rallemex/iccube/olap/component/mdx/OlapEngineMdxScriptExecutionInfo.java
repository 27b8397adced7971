// Stand-in for the OLAP engine's OlapEngineMdxScriptExecutionInfo: the engine is not part of this build.
package rallemex.iccube.olap.component.mdx;

public class OlapEngineMdxScriptExecutionInfo {
}
