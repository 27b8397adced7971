// Stand-in for the OLAP engine's OlapResSerializableTidyTable: the engine is not part of this build.
package rallemex.iccube.olap.entity.result.tidy;

import java.io.IOException;

import com.google.gson.Gson;
import com.google.gson.stream.JsonWriter;
import org.jetbrains.annotations.Nullable;

import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.entity.result.tidy.serialize.IOlapSerializedTidyResource;
import rallemex.iccube.olap.eval.cache.result.store.OlapResultStoreInformation;

/**
 * A tidy table (columns of values) serialized as JSON.
 */
public abstract class OlapResSerializableTidyTable {

    protected OlapResSerializableTidyTable() {
    }

    public abstract IOlapSerializedTidyResource serializeAsJson(OlapEngineRequestContext context) throws IOException;

    public abstract void serializeTable(JsonWriter w, Gson g, OlapEngineRequestContext context, boolean json, int tidyMaxRowCount,
                                        boolean tidyMaxRowCountReached, @Nullable OlapResultStoreInformation info) throws IOException;

    protected static void serialize(final JsonWriter w, final String name, @Nullable final String value) throws IOException {
        w.name(name).value(value);
    }

    protected static void serialize(final JsonWriter w, final String name, final long value) throws IOException {
        w.name(name).value(value);
    }

    protected static void serialize(final JsonWriter w, final String name, final boolean value) throws IOException {
        w.name(name).value(value);
    }
}
