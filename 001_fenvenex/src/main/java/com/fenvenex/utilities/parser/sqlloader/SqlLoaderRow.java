/*
 * Row type for these tables; it adds nothing to absRow.
 */
package com.fenvenex.utilities.parser.sqlloader;

import com.fenvenex.utilities.parser.table.absRow;

public class SqlLoaderRow extends absRow {
}
