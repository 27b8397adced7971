// Stand-in for the OLAP engine's OlapEngineMdxScriptCompilationInfo: the engine is not part of this build.
package rallemex.iccube.olap.component.mdx;

public class OlapEngineMdxScriptCompilationInfo {
}
