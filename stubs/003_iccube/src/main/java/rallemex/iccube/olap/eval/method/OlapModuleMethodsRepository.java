// Stand-in for the OLAP engine's OlapModuleMethodsRepository: the engine is not part of this build.
package rallemex.iccube.olap.eval.method;

/**
 * The method modules callable from MDX (added by plugins, which this build does not load).
 */
public class OlapModuleMethodsRepository {
}
