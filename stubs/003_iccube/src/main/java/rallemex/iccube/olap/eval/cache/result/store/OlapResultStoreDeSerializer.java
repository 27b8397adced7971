// Stand-in for the OLAP engine's OlapResultStoreDeSerializer: the engine is not part of this build.
package rallemex.iccube.olap.eval.cache.result.store;

import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.Nullable;

/**
 * A result read from the result cache: its bytes and what was stored with it.
 */
public class OlapResultStoreDeSerializer {

    private final byte[] bytes;
    @Nullable
    private final OlapResultStoreInformation info;

    public OlapResultStoreDeSerializer(final byte[] bytes, @Nullable final OlapResultStoreInformation info) {
        this.bytes = bytes;
        this.info = info;
    }

    public byte[] bytes() {
        return bytes;
    }

    @Nullable
    public OlapResultStoreInformation getInfo() {
        return info;
    }

    public void read(final OutputStream out) throws IOException {
        out.write(bytes);
    }
}
