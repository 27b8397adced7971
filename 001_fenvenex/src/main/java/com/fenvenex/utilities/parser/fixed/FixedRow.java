/*
 * Row type for fixed-width parsing: a plain absRow that holds a line's field values by name.
 */
package com.fenvenex.utilities.parser.fixed;

import com.fenvenex.utilities.parser.table.absRow;

public class FixedRow extends absRow {

    public FixedRow() {
        super();
    }
}
