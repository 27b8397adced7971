// Stand-in for the OLAP engine's SqlTidyTable: the engine is not part of this build.
package rallemex.iccube.tidytable.sql;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.Strictness;
import com.google.gson.stream.JsonWriter;
import org.jetbrains.annotations.Nullable;

import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.entity.result.tidy.OlapResSerializableTidyTable;
import rallemex.iccube.olap.entity.result.tidy.TidyTableClassID;
import rallemex.iccube.olap.entity.result.tidy.serialize.IOlapSerializedTidyResource;
import rallemex.iccube.olap.entity.result.tidy.serialize.OlapSerializedTidyResourceFactory;
import rallemex.iccube.olap.eval.cache.result.store.OlapResultStoreInformation;
import rallemex.iccube.tidytable.drillthrough.MdxDrillthroughTidyTableColumn;

/**
 * The rows of an SQL statement as a tidy table (one column per selected column).
 */
public class SqlTidyTable extends OlapResSerializableTidyTable {

    private final List<MdxDrillthroughTidyTableColumn> columns;
    private final int rowCount;
    private final int tidyMaxRowCount;
    private final boolean tidyMaxRowCountReached;

    SqlTidyTable(final List<MdxDrillthroughTidyTableColumn> columns, final int rowCount, final int tidyMaxRowCount,
                 final boolean tidyMaxRowCountReached) {
        this.columns = columns;
        this.rowCount = rowCount;
        this.tidyMaxRowCount = tidyMaxRowCount;
        this.tidyMaxRowCountReached = tidyMaxRowCountReached;
    }

    /**
     * An empty table (no statement run).
     */
    public static SqlTidyTable create() {
        return new SqlTidyTable(List.of(), 0, Integer.MAX_VALUE, false);
    }

    public int getRowCount() {
        return rowCount;
    }

    @Override
    public IOlapSerializedTidyResource serializeAsJson(final OlapEngineRequestContext context) throws IOException {
        return OlapSerializedTidyResourceFactory.create(OlapSerializedTidyResourceFactory.Prefix.sql, context, out -> {
            final JsonWriter w = new JsonWriter(new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8)));
            w.setStrictness(Strictness.LENIENT);
            final Gson g = new GsonBuilder().serializeSpecialFloatingPointValues().serializeNulls().create();
            serializeTable(w, g, context, true, tidyMaxRowCount, tidyMaxRowCountReached, null);
            w.close();
        });
    }

    @Override
    public void serializeTable(final JsonWriter w, final Gson g, final OlapEngineRequestContext context, final boolean json,
                               final int tidyMaxRowCount, final boolean tidyMaxRowCountReached,
                               @Nullable final OlapResultStoreInformation info) throws IOException {
        w.beginObject();
        serialize(w, "classID", TidyTableClassID.MDX_DRILLTHROUGH_TABLE.name());
        serialize(w, "rowCount", rowCount);
        serialize(w, "tidyMaxRowCount", tidyMaxRowCount);
        serialize(w, "tidyMaxRowCountReached", tidyMaxRowCountReached);
        w.name("query");
        w.beginObject();
        w.endObject();
        if (!columns.isEmpty()) {
            w.name("columns");
            w.beginArray();
            for (final MdxDrillthroughTidyTableColumn column : columns) {
                if (json) {
                    column.setNaN();
                }
                w.jsonValue(g.toJson(column));
            }
            w.endArray();
        }
        w.endObject();
    }
}
