package com.fenvenex.utilities.parser.delimited;

import com.fenvenex.utilities.parser.table.absRow;

/**
 * A row definition for a CSV file process
 *
 */
public class DelimitedRow extends absRow {

}
