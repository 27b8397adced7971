// Stand-in for the OLAP engine's OlapResMdxTidyTable: the engine is not part of this build.
package rallemex.iccube.olap.entity.result.tidy;

import java.io.IOException;

import com.google.gson.Gson;
import com.google.gson.stream.JsonWriter;
import org.jetbrains.annotations.Nullable;

import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.eval.cache.result.store.OlapResultStoreInformation;

/**
 * The tidy table of a SELECT; evaluated by the MDX engine (not part of this build).
 */
public abstract class OlapResMdxTidyTable {

    public abstract void serializeTable(JsonWriter w, Gson g, OlapEngineRequestContext context, boolean json, boolean flat,
                                        @Nullable Integer tidyMaxRowCount, @Nullable OlapResultStoreInformation info,
                                        long executionTimeMS) throws IOException;
}
