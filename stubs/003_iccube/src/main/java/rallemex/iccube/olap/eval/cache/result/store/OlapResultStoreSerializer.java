// Stand-in for the OLAP engine's OlapResultStoreSerializer: the engine is not part of this build.
package rallemex.iccube.olap.eval.cache.result.store;

import java.io.IOException;
import java.io.OutputStream;
import org.joda.time.LocalDate;

import org.jetbrains.annotations.Nullable;

/**
 * Writes a result into the result cache (for the given day).
 */
public abstract class OlapResultStoreSerializer {

    @Nullable
    private final LocalDate today;

    protected OlapResultStoreSerializer(@Nullable final LocalDate today) {
        this.today = today;
    }

    @Nullable
    public LocalDate getToday() {
        return today;
    }

    /**
     * Whether the bytes written are LZ4 compressed.
     */
    public boolean isLZ4() {
        return false;
    }

    public abstract void write(OutputStream out) throws IOException;
}
