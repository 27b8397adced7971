// Stand-in for the OLAP engine's OlapIntrinsicMemberPropertyManager: the engine is not part of this build.
package rallemex.iccube.olap.entity.properties.member;

/**
 * The member properties the MDX parser knows of.
 */
public class OlapIntrinsicMemberPropertyManager {

    private final boolean withIntrinsics;

    public OlapIntrinsicMemberPropertyManager(final boolean withIntrinsics) {
        this.withIntrinsics = withIntrinsics;
    }

    public boolean isWithIntrinsics() {
        return withIntrinsics;
    }
}
