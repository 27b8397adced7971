// Stand-in for the OLAP engine's OlapTupleDimensionalityHelper: the engine is not part of this build.
package rallemex.iccube.olap.entity.tuple.dimensionality;

public final class OlapTupleDimensionalityHelper {

    /**
     * Set at server start from the configuration.
     */
    public static volatile boolean SINGLE_MEASURE_DIMENSIONALITY_OFF = false;

    private OlapTupleDimensionalityHelper() {
    }
}
