/*
 * Writes a successful reply whose body is a JSON document built with Gson from an optional
 * GviTable, plus the system announcement and request scope inherited from the regular response. A
 * table that has no columns and no rows is treated exactly like a missing table, so the client
 * sees the same output in both cases.
 */
package rallemex.iccube.server.gvi.request.common;

import com.google.gson.Gson;

import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.common.IOlapCancellingContext;
import rallemex.iccube.gvi.table.GviColumnDescription;
import rallemex.iccube.gvi.table.GviTable;
import rallemex.iccube.gvi.table.GviTableRow;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class GviDataTableResponse extends GviRegularResponse {

    private final IOlapCancellingContext context;
    private final @Nullable GviTable dataTable;

    public GviDataTableResponse(IOlapCancellingContext context, @Nullable GviTable dataTable) {
        this.context = context;
        this.dataTable = dataTable;
    }

    @Override public String getFriendlyType() {
        return "table";
    }

    @Override protected void doWriteResponseBody(OutputStream out, OlapBabylonService babylon) throws IOException {
        writeResponseBody(out, babylon);
    }

    /**
     * A table counts as empty only when its column list and its row list are both null or empty.
     * Zero columns with two rows keeps the table. An empty table becomes null, and a default Gson
     * drops null fields, so the "table" key is then missing from the output.
     */
    private void writeResponseBody(OutputStream out, OlapBabylonService babylon) throws IOException {
        final GviTable table = dataTable;
        GviTable fixedDataTable = table;
        if (table != null) {
            final List<GviColumnDescription> columns = table.getColumnDescriptions();
            final List<GviTableRow> rows = table.getRows();
            if ((columns == null || columns.isEmpty()) && (rows == null || rows.isEmpty())) {
                fixedDataTable = null;
            }
        }
        final Gson gson = new Gson();
        final String json = gson.toJson(new Response(systemAnnouncement, requestScope, fixedDataTable));
        final byte[] jsonB = json.getBytes(StandardCharsets.UTF_8);
        out.write(jsonB);
        out.flush();
    }

    /**
     * Gson view of the reply body: each field name becomes a JSON key, so renaming a field changes
     * the wire format. version and status are always the strings "1" and "ok".
     */
    private static class Response {

        final String version = "1";
        final String status = "ok";
        final @Nullable String systemAnnouncement;
        final @Nullable String requestScope;
        final @Nullable GviTable table;

        Response(@Nullable String systemAnnouncement, @Nullable String requestScope, @Nullable GviTable table) {
            this.systemAnnouncement = systemAnnouncement;
            this.requestScope = requestScope;
            this.table = table;
        }

    }

}
