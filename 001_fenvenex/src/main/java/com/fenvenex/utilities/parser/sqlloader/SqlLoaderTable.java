/*
 * A table read from a control file. Every constructor adds RI_LOAD_NUM (data type 0, length 200)
 * and RI_RECORD_ID (data type 1, length -1) once the superclass is built, so columns parsed later
 * come after them. duplicate builds a new table with the same name, case flag and last record
 * number, then adds a duplicate of each existing column.
 */
package com.fenvenex.utilities.parser.sqlloader;

import com.fenvenex.utilities.parser.table.absColumn;
import com.fenvenex.utilities.parser.table.absTable;

import java.util.ArrayList;

public class SqlLoaderTable extends absTable {


  public SqlLoaderTable(boolean caseInsensitive, long startRocordId) {
    super(caseInsensitive, startRocordId);

    SqlLoaderColumn col = new SqlLoaderColumn("RI_LOAD_NUM", caseInsensitive, 0, 200, "");
    SqlLoaderColumn col2 = new SqlLoaderColumn("RI_RECORD_ID", caseInsensitive, 1, -1, "");

    addColumn(col);
    addColumn(col2);

  }
  public SqlLoaderTable(String name,boolean caseInsensitive, long startRocordId) {
    super(name,caseInsensitive, startRocordId);

    SqlLoaderColumn col = new SqlLoaderColumn("RI_LOAD_NUM", caseInsensitive, 0, 200, "");
    SqlLoaderColumn col2 = new SqlLoaderColumn("RI_RECORD_ID", caseInsensitive, 1, -1, "");

    addColumn(col);
    addColumn(col2);

  }

  public SqlLoaderTable(String tableName,boolean caseInsensitive, ArrayList<absColumn> cols, long startRocordId) {
    super(tableName, caseInsensitive, cols, startRocordId);

    // The supplied cols go to the superclass first, so the two RI columns come after them.
    SqlLoaderColumn col = new SqlLoaderColumn("RI_LOAD_NUM", caseInsensitive, 0, 200, "");
    SqlLoaderColumn col2 = new SqlLoaderColumn("RI_RECORD_ID", caseInsensitive, 1, -1, "");

    addColumn(col);
    addColumn(col2);

  }
//  ****************************************************************************************************************************************************************

  @Override
  public absTable duplicate() {
    // The last record number is passed in as the start record id and then set again explicitly.
    SqlLoaderTable cnew = new SqlLoaderTable(this.getTableName(),isCaseInsensitive(),this.getLastRecordNum());
    cnew.setLastRecordNum(this.getLastRecordNum());

    // Each column is copied through its own duplicate, so the new table does not share column
    // objects with this one.
    for(String key:getColumns().keySet()) {
      cnew.addColumn(getColumn(key).duplicate());
    }
    return cnew;
  }
}
