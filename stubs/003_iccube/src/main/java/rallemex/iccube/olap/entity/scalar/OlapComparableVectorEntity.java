// Stand-in for the OLAP engine's OlapComparableVectorEntity: the engine is not part of this build.
package rallemex.iccube.olap.entity.scalar;

public final class OlapComparableVectorEntity {

    /**
     * Set at server start from the configuration.
     */
    public static volatile int SMALL_CONTENT_MAX_SIZE = 16;

    private OlapComparableVectorEntity() {
    }
}
