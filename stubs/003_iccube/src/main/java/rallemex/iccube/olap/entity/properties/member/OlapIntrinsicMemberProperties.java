// Stand-in for the OLAP engine's OlapIntrinsicMemberProperties: the engine is not part of this build.
package rallemex.iccube.olap.entity.properties.member;

public final class OlapIntrinsicMemberProperties {

    private OlapIntrinsicMemberProperties() {
    }

    /**
     * Called once at server start: registers the intrinsic member properties with the MDX engine,
     * which is not part of this build (nothing to register).
     */
    public static void register() {
    }
}
