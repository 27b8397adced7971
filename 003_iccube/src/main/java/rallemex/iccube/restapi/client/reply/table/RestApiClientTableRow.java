/*
 * Holds one table reply row as an untyped cell list; toString prints that list itself.
 */
package rallemex.iccube.restapi.client.reply.table;

import java.util.List;

public class RestApiClientTableRow {
    public final List<Object> cells;

    public RestApiClientTableRow(List<Object> cells) {
        super();

        this.cells = cells;
    }

    @Override
    public String toString() {
        return cells.toString();
    }
}
