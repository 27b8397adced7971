// Stand-in for the OLAP engine's OlapEngineMdxHelper: the engine is not part of this build.
package rallemex.iccube.olap.component.mdx;

public class OlapEngineMdxHelper {
}
