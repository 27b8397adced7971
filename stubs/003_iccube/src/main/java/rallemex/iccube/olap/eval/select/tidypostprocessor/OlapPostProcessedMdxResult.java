// Stand-in for the OLAP engine's OlapPostProcessedMdxResult: the engine is not part of this build.
package rallemex.iccube.olap.eval.select.tidypostprocessor;

import java.io.IOException;

import com.google.gson.Gson;
import com.google.gson.stream.JsonWriter;
import org.jetbrains.annotations.Nullable;

import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.eval.cache.result.store.OlapResultStoreInformation;

/**
 * The post-processed tidy table of a SELECT; evaluated by the MDX engine (not part of this build).
 */
public abstract class OlapPostProcessedMdxResult {

    public abstract void serializeTable(JsonWriter w, Gson g, OlapEngineRequestContext context, boolean json, boolean flat,
                                        @Nullable OlapResultStoreInformation info) throws IOException;
}
