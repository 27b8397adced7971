// Stand-in for the OLAP engine's OlapMdxDebugNodeCollector: the engine is not part of this build.
package rallemex.iccube.olap.goodies.debugger;

public class OlapMdxDebugNodeCollector {
}
