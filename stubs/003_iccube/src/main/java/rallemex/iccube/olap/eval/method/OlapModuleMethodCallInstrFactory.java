// Stand-in for the OLAP engine's OlapModuleMethodCallInstrFactory: the engine is not part of this build.
package rallemex.iccube.olap.eval.method;

/**
 * The methods of a module (e.g. from a plugin) callable from MDX as Module.method(...).
 */
public interface OlapModuleMethodCallInstrFactory {

    String getModuleName();
}
