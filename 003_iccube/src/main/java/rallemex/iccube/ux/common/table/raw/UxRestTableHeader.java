/*
 * Holds the column names of a raw table reply in the order they were given.
 */
package rallemex.iccube.ux.common.table.raw;

import rallemex.iccube.ux.UxSerializable;

import java.util.List;

public class UxRestTableHeader implements UxSerializable {
    private final List<String> headers;

    public UxRestTableHeader(List<String> headers) {
        this.headers = headers;
    }
}
