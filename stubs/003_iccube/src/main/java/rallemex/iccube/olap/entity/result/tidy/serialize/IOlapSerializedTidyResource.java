// Stand-in for the OLAP engine's IOlapSerializedTidyResource: the engine is not part of this build.
package rallemex.iccube.olap.entity.result.tidy.serialize;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A serialized (JSON) result: written to the client (possibly several times) then released.
 */
public interface IOlapSerializedTidyResource {

    void write(OutputStream out) throws IOException;

    void release();
}
