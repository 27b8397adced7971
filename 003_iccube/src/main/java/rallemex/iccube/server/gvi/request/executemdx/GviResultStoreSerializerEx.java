/*
 * Store serializer for a tidy result that is already serialized. write copies the held resource
 * straight to the stream, isLZ4 always reports true, and the store information is only kept for
 * getInfo. The optional date goes to the base serializer.
 */
package rallemex.iccube.server.gvi.request.executemdx;

import rallemex.iccube.olap.entity.result.tidy.serialize.IOlapSerializedTidyResource;
import rallemex.iccube.olap.eval.cache.result.store.OlapResultStoreInformation;
import rallemex.iccube.olap.eval.cache.result.store.OlapResultStoreSerializer;

import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDate;

public class GviResultStoreSerializerEx extends OlapResultStoreSerializer {

    private final OlapResultStoreInformation info;
    private final IOlapSerializedTidyResource json;

    public GviResultStoreSerializerEx( OlapResultStoreInformation info,
                                       @Nullable LocalDate today,
                                       IOlapSerializedTidyResource json ) {
        super( today );
        this.info = info;
        this.json = json;
    }

    public OlapResultStoreInformation getInfo() {
        return info;
    }

    @Override
    public boolean isLZ4() {
        return true;
    }

    @Override
    public void write( OutputStream out ) throws IOException {
        // No framing or conversion is added, so the resource's own output is the whole payload.
        json.write( out );
    }

}
