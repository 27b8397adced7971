// Stand-in for the OLAP engine's OlapAlertResultStoreSerializer: the engine is not part of this build.
package rallemex.iccube.olap.eval.alert;

import java.io.IOException;
import java.io.OutputStream;
import org.joda.time.LocalDate;

import org.jetbrains.annotations.Nullable;

import rallemex.iccube.olap.eval.cache.result.store.OlapResultStoreSerializer;

/**
 * Stores the value of an alert: one byte (0 not alerted).
 */
public class OlapAlertResultStoreSerializer extends OlapResultStoreSerializer {

    private final boolean alerted;

    public OlapAlertResultStoreSerializer(@Nullable final LocalDate today, final boolean alerted) {
        super(today);
        this.alerted = alerted;
    }

    @Override
    public void write(final OutputStream out) throws IOException {
        out.write(alerted ? 1 : 0);
    }
}
