// Stand-in for the OLAP engine's OlapModuleMethodCallInstrFactory: the engine is not part of this build.
package rallemex.iccube.olap.eval.method;

public class OlapModuleMethodCallInstrFactory {
}
