package rallemex.common.utils;

import org.jetbrains.annotations.Nullable;

/**
 * A mutable reference, e.g. for results set from lambdas.
 */
public class CdMutableRef<T> {

    @Nullable
    public T value;

    public CdMutableRef() {
    }

    public CdMutableRef(@Nullable T value) {
        this.value = value;
    }
}
