// Stand-in for the OLAP engine's RestResultStoreSerializer: the engine is not part of this build.
package rallemex.iccube.olap.eval.rest;

import java.io.IOException;
import java.io.OutputStream;
import org.joda.time.LocalDate;

import org.jetbrains.annotations.Nullable;

import rallemex.iccube.olap.eval.cache.result.store.OlapResultStoreInformation;
import rallemex.iccube.olap.eval.cache.result.store.OlapResultStoreSerializer;

/**
 * Stores the serialized reply of an MDX script run through the REST API.
 */
public class RestResultStoreSerializer extends OlapResultStoreSerializer {

    @Nullable
    private final OlapResultStoreInformation info;
    private final byte[] bytes;

    public RestResultStoreSerializer(@Nullable final OlapResultStoreInformation info, @Nullable final LocalDate today, final byte[] bytes) {
        super(today);
        this.info = info;
        this.bytes = bytes;
    }

    @Nullable
    public OlapResultStoreInformation getInfo() {
        return info;
    }

    @Override
    public void write(final OutputStream out) throws IOException {
        out.write(bytes);
    }
}
