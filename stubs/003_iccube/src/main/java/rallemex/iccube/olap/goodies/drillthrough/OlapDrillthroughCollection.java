// Stand-in for the OLAP engine's OlapDrillthroughCollection: the engine is not part of this build.
package rallemex.iccube.olap.goodies.drillthrough;

import java.io.IOException;

import com.google.gson.Gson;
import com.google.gson.stream.JsonWriter;
import org.jetbrains.annotations.Nullable;

import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.eval.cache.result.store.OlapResultStoreInformation;

/**
 * The rows of a DRILLTHROUGH; evaluated by the MDX engine (not part of this build).
 */
public abstract class OlapDrillthroughCollection {

    public abstract void serializeTable(JsonWriter w, Gson g, OlapEngineRequestContext context, boolean json, int tidyMaxRowCount,
                                        boolean tidyMaxRowCountReached, @Nullable OlapResultStoreInformation info) throws IOException;
}
