// Stand-in for the OLAP engine's OlapScalarOperators: the engine is not part of this build.
package rallemex.iccube.olap.eval.operator.scalar;

public final class OlapScalarOperators {

    private OlapScalarOperators() {
    }

    /**
     * Called once at server start: registers the scalar operators with the MDX engine, which is
     * not part of this build (nothing to register).
     */
    public static void register() {
    }
}
