/*
 * Serializable value holding the string values of one table page row, in the list order given.
 */
package rallemex.iccube.ux.builder.queries.datatable.browse;

import rallemex.iccube.ux.UxSerializable;

import java.util.List;

public class UxTablePageRow implements UxSerializable {

    private final List<String> values;

    public UxTablePageRow(List<String> values) {
        this.values = values;
    }
}
