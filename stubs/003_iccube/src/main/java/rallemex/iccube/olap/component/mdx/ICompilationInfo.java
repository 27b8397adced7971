// Stand-in for the OLAP engine's ICompilationInfo: the engine is not part of this build.
package rallemex.iccube.olap.component.mdx;

public interface ICompilationInfo {
}
