/*
 * Row type for relational tables that adds nothing to absRow.
 */
package com.fenvenex.utilities.parser.rdbms;

import com.fenvenex.utilities.parser.table.absRow;

public class RdbmsRow extends absRow {

}
