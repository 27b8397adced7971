// Stand-in for the OLAP engine's OlapMdxDebugNode: the engine is not part of this build.
package rallemex.iccube.olap.goodies.debugger.model;

public class OlapMdxDebugNode {
}
