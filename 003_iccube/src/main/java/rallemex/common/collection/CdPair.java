package rallemex.common.collection;

import java.io.Serializable;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * An immutable pair of values.
 */
public class CdPair<F, S> implements Serializable {
    private static final long serialVersionUID = 8345287385826312547L;

    @Nullable
    public final F fst;

    @Nullable
    public final S snd;

    public CdPair(@Nullable F fst, @Nullable S snd) {
        this.fst = fst;
        this.snd = snd;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final CdPair<?, ?> that = (CdPair<?, ?>) o;
        return Objects.equals(fst, that.fst) && Objects.equals(snd, that.snd);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fst, snd);
    }

    @Override
    public String toString() {
        return "(" + fst + ", " + snd + ")";
    }
}
