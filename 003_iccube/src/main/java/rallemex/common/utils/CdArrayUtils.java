package rallemex.common.utils;

import java.util.List;

public class CdArrayUtils {

    private CdArrayUtils() {
    }

    public static int[] toIntArray(List<Integer> values) {
        final int[] array = new int[values.size()];
        for (int ii = 0; ii < array.length; ii++) {
            array[ii] = values.get(ii);
        }
        return array;
    }

    /**
     * The values from (inclusive) to (exclusive) as an array.
     */
    public static int[] toNativeArray(List<Integer> values, int from, int to) {
        final int[] array = new int[to - from];
        for (int ii = from; ii < to; ii++) {
            array[ii - from] = values.get(ii);
        }
        return array;
    }
}
