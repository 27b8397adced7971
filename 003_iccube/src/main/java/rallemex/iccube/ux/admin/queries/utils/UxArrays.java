package rallemex.iccube.ux.admin.queries.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class UxArrays {
    private UxArrays() {}

    /**
     * Unlike Arrays.asList, the list is a copy that accepts additions (callers add further actions).
     */
    @SafeVarargs
    public static <T> List<T> asList(T... values) {
        return new ArrayList<>(Arrays.asList(values));
    }
}
