/*
 * Presents the outcome of a list of executed statements as a three-column tidy table, one row per
 * statement in list order. The columns hold an error flag, then a type string and a details
 * string, both read from each statement's script info. serializeAsJson wraps serializeTable in a
 * resource that streams UTF-8 JSON. serializeTable writes a header object and, when there is at
 * least one row, emits each column in turn through serializeColumn.
 */
package rallemex.iccube.server.gvi.request.executemdx;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.Strictness;
import com.google.gson.stream.JsonWriter;

import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.entity.result.OlapResStatementDataSet;
import rallemex.iccube.olap.entity.result.script.OlapResScriptInfo;
import rallemex.iccube.olap.entity.result.tidy.OlapResSerializableTidyTable;
import rallemex.iccube.olap.entity.result.tidy.TidyTableClassID;
import rallemex.iccube.olap.entity.result.tidy.serialize.IOlapSerializedTidyResource;
import rallemex.iccube.olap.entity.result.tidy.serialize.OlapSerializedTidyResourceFactory;
import rallemex.iccube.olap.entity.scalar.OlapBooleanEntity;
import rallemex.iccube.olap.entity.scalar.OlapStringEntity;
import rallemex.iccube.olap.eval.cache.result.store.OlapResultStoreInformation;
import rallemex.iccube.tidytable.drillthrough.MdxDrillthroughTidyTableColumn;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class GviScriptInfos extends OlapResSerializableTidyTable {

    /**
     * Column names in the order of serializeColumn's switch: index 0 is the error flag, 1 is the
     * type and 2 is the details.
     */
    private static final List<String> identifiers = List.of( "$ic3.error$", "$ic3.type$", "$ic3.details$" );

    private final List<OlapResStatementDataSet> results;

    public GviScriptInfos( List<OlapResStatementDataSet> results ) {
        super();
        this.results = results;
    }

    @Override
    public IOlapSerializedTidyResource serializeAsJson( OlapEngineRequestContext context ) throws IOException {
        return OlapSerializedTidyResourceFactory.create( OlapSerializedTidyResourceFactory.Prefix.mdx, context, out -> {
            // Lenient strictness plus special floating-point support let NaN or infinite values be
            // written instead of failing.
            JsonWriter w = new JsonWriter( new BufferedWriter(
                    new OutputStreamWriter( out, StandardCharsets.UTF_8 ) ) );
            GsonBuilder gsonB = new GsonBuilder();
            w.setStrictness( Strictness.LENIENT );
            gsonB.serializeSpecialFloatingPointValues();
            Gson g = gsonB.create();
            // The row limit is fixed at 10000, the reached flag is false and there is no store
            // information. serializeTable only writes the limit into the header and still emits
            // every result row.
            serializeTable( w, g, context, true, 10000, false, null );
            // Closing flushes the BufferedWriter, so no JSON is left in the buffer. It also closes
            // the stream that was passed in.
            w.close();
        } );
    }

    @Override
    public void serializeTable( JsonWriter w,
                                Gson g,
                                OlapEngineRequestContext context,
                                boolean json,
                                int tidyMaxRowCount,
                                boolean tidyMaxRowCountReached,
                                @Nullable OlapResultStoreInformation info ) throws IOException {
        int rowCount = results.size();
        w.beginObject();
        // The header carries the drillthrough table class ID.
        serialize( w, "classID", TidyTableClassID.MDX_DRILLTHROUGH_TABLE.name() );
        serialize( w, "rowCount", rowCount );
        serialize( w, "tidyMaxRowCount", tidyMaxRowCount );
        serialize( w, "tidyMaxRowCountReached", tidyMaxRowCountReached );
        // The query entry is an empty object unless a subclass overrides serializeQuery.
        serializeQuery( w, context );
        // With no results the columns key is left out entirely, not written as an empty array.
        if ( rowCount > 0 ) {
            serializeColumns( w, g, context, json );
        }
        w.endObject();
    }

    protected void serializeQuery( JsonWriter w,
                                   OlapEngineRequestContext context ) throws IOException {
        w.name( "query" );
        w.beginObject();
        w.endObject();
    }

    private void serializeColumns( JsonWriter w, Gson g, OlapEngineRequestContext context, boolean json )
            throws IOException {
        w.name( "columns" );
        w.beginArray();
        for ( int cc = 0; cc < identifiers.size(); cc++ ) {
            serializeColumn( w, g, context, json, cc );
        }
        w.endArray();
    }

    private void serializeColumn( JsonWriter w,
                                  Gson g,
                                  OlapEngineRequestContext context,
                                  boolean json,
                                  int cc ) throws IOException {
        OlapBabylonService babylonService = context.getBabylonService();
        MdxDrillthroughTidyTableColumn column = new MdxDrillthroughTidyTableColumn( identifiers.get( cc ) );
        // Each column pass walks the whole list again, so all three columns have equal length, and
        // row i of each comes from results.get(i).
        for ( OlapResStatementDataSet res : results ) {
            OlapResScriptInfo info = res.asScriptResultInfo( babylonService );
            switch ( cc ) {
                case 0 -> {
                    boolean error = res.isError();
                    column.addScalarEntity( OlapBooleanEntity.value( error ) );
                }
                case 1 -> {
                    String type = info.getType();
                    column.addScalarEntity( new OlapStringEntity( type ) );
                }
                case 2 -> {
                    String details = info.getDetails();
                    column.addScalarEntity( new OlapStringEntity( details ) );
                }
            }
        }
        // The column is finalized in this order before it is serialized, and setNaN applies only
        // when json is true.
        column.inferType();
        column.compact();
        column.freeze();
        if ( json ) {
            column.setNaN();
        }
        // Gson renders the column to a string, and jsonValue inserts it raw into the array, so it
        // must already be valid JSON.
        String cellsJ = g.toJson( column );
        w.jsonValue( cellsJ );
    }

}
