/*
 * Row type for REST tables that adds nothing to absRow.
 */
package com.fenvenex.utilities.parser.rest;

import com.fenvenex.utilities.parser.table.absRow;

public class RestRow extends absRow {

}
