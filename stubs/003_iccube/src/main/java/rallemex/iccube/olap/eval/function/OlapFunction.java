// Stand-in for the OLAP engine's OlapFunction: the engine is not part of this build.
package rallemex.iccube.olap.eval.function;

/**
 * An MDX function.
 */
public interface OlapFunction {

    String getName();
}
