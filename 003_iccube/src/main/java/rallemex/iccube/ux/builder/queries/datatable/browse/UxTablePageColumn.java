/*
 * Serializable value holding one column name for a table page.
 */
package rallemex.iccube.ux.builder.queries.datatable.browse;

import rallemex.iccube.ux.UxSerializable;

public class UxTablePageColumn implements UxSerializable {

    private final String name;

    public UxTablePageColumn(String name) {
        this.name = name;
    }
}
