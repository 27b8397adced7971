package rallemex.iccube.restapi.client.reply.table;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Table payload as written by the server (options, header with the column names, one row per
 * entry with its cell values).
 */
public class RestApiClientTable {
    public final @Nullable RestApiClientTableOptions options;
    public final RestApiClientTableHeader header;
    public final List<RestApiClientTableRow> rows;

    public RestApiClientTable(@Nullable RestApiClientTableOptions options, RestApiClientTableHeader header, List<RestApiClientTableRow> rows) {
        super();

        this.options = options;
        this.header = header;
        this.rows = rows;
    }

    @Override
    public String toString() {
        return header.headers + " " + rows;
    }
}
