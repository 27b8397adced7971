package rallemex.common.utils;

import java.util.List;

import com.google.common.primitives.Ints;

public class CdArrayUtils {

    private CdArrayUtils() {
    }

    public static int[] toIntArray(List<Integer> values) {
        return Ints.toArray(values);
    }

    /**
     * The values from (inclusive) to (exclusive) as an array.
     */
    public static int[] toNativeArray(List<Integer> values, int from, int to) {
        return Ints.toArray(values.subList(from, to));
    }
}
