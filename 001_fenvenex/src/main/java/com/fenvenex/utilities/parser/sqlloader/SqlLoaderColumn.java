/*
 * Builds a table column from the whitespace-split tokens of one column definition in a control
 * file: the name comes first and the type token second. Character types map to data type 0 with
 * length 2000, and NUMBER maps to 1. DATE, TIMESTAMP and TO_DATE map to 4 with length -1, and
 * TO_DATE also records its quoted date format. An empty list, EXPRESSION, CONSTANT and any
 * unmatched type give null, which the caller skips. duplicate rebuilds a column of the same class
 * from its name, case flag, type, length and default.
 */
package com.fenvenex.utilities.parser.sqlloader;

import com.fenvenex.utilities.parser.json.JsonColumn;
import com.fenvenex.utilities.parser.table.absColumn;
import com.fenvenex.utilities.string.StringUtil;

import java.util.ArrayList;

public class SqlLoaderColumn extends absColumn {


  public SqlLoaderColumn(boolean caseInsensitive) {

    // Always passes true to the superclass; the caseInsensitive argument is not used.
    super(true);
  }


  public SqlLoaderColumn(String t, boolean caseInsensitive, int dataType, int length, String value) {
    super(t, caseInsensitive, dataType, length, value);
  }

  public static SqlLoaderColumn makeColumn(ArrayList<String> columns){
    SqlLoaderColumn t = null;
    if(columns.size() <= 0) {
      t = null;
    } else if(columns.size() == 1){
      // A bare name with no type becomes a character column of length 2000.
      t = new SqlLoaderColumn(columns.get(0),true,0,2000,"");
    } else {
      String columnName = columns.get(0);
      String dataType   = columns.get(1);
      // All type tests ignore case; VARCHAR2 is already caught by the VARCHAR prefix test, and
      // both give the same column.
      if("expression".toUpperCase().equalsIgnoreCase(dataType.toUpperCase())){
        t = null;
      } else if("constant".toUpperCase().equalsIgnoreCase(dataType.toUpperCase())){
        t = null;
      } else if (dataType.toUpperCase().startsWith("char".toUpperCase())) {
        t = new SqlLoaderColumn(columns.get(0),true,0,2000,"");
      } else if (dataType.toUpperCase().startsWith("varchar".toUpperCase())) {
        t = new SqlLoaderColumn(columns.get(0),true,0,2000,"");
      } else if (dataType.toUpperCase().startsWith("varchar2".toUpperCase())) {
        t = new SqlLoaderColumn(columns.get(0),true,0,2000,"");
      } else if (dataType.toUpperCase().startsWith("number".toUpperCase())) {
        t = new SqlLoaderColumn(columns.get(0),true,1,-1,"");
      } else if (dataType.toUpperCase().startsWith("date".toUpperCase())) {
        t = new SqlLoaderColumn(columns.get(0),true,4,-1,"");
      } else if (dataType.toUpperCase().startsWith("timestamp".toUpperCase())) {
        t = new SqlLoaderColumn(columns.get(0),true,4,-1,"");
      } else if(dataType.toUpperCase().contains("to_date".toUpperCase())){
        // the date format is the quoted part of the TO_DATE token
        ArrayList<String> parts = StringUtil.split(columns.get(1),'\'',false,false,false);
        t = new SqlLoaderColumn(columns.get(0),true,4,-1,"");
        t.setDateformat(parts.get(1));
      }


    }
    return t;
  }
//  ************************************************************************************************************************************************************
  @Override
  public absColumn duplicate() {
    // The copy is a SqlLoaderColumn.
    absColumn col = new SqlLoaderColumn(this.getName(),this.isCaseInsensitive(),this.getDataType(),getLength(),getDefaultValue());

    return col;
  }

}
