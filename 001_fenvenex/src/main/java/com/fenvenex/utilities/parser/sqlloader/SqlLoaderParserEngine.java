/*
 * Reads a control file line by line, trimming and uppercasing each line, and records table
 * definitions in the inherited tables map. An INTO TABLE line starts a new SqlLoaderTable. A line
 * opening with "(" begins a column list, which is gathered across lines until its parentheses
 * balance. Each comma-separated entry then becomes a column through SqlLoaderColumn.makeColumn and
 * is added to the current table. Comment lines and load header clauses are skipped. readLine marks
 * end of input with the text "-1 STOP", which both read loops test for.
 */
package com.fenvenex.utilities.parser.sqlloader;

import com.fenvenex.utilities.parser.table.absParserEngine;
import com.fenvenex.utilities.string.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

public class SqlLoaderParserEngine extends absParserEngine {

  /**
   * The current INTO TABLE target; columns read before the first INTO TABLE have nowhere to go and
   * are dropped.
   */
  SqlLoaderTable table = null;

  public SqlLoaderParserEngine(int parseType) {
    super(parseType);
  }


  // ********************************************************************************************************************************************************


  @Override
  public void parse(InputStream is) {
    String line = null;
    try {

      line = readLine(is).trim().toUpperCase();
      // An input line reading exactly -1 STOP also ends parsing, because it matches the end
      // marker.
      while (!line.equalsIgnoreCase("-1 STOP")) {
        if (StringUtil.isValid(line) && !line.startsWith("--") && !line.startsWith("LOAD DATA") && !line.startsWith("INFILE") && !line.startsWith("BADFILE") && !line.startsWith("DISCARDFILE") && !line.startsWith("APPEND") ) {
          if (line.startsWith("INTO TABLE")) {
            // E.g. "into table emp" becomes the table name and key EMP.
            line = line.substring("INTO TABLE".length()).trim();
            table = new SqlLoaderTable(line.toUpperCase(Locale.ROOT), true, startRecordId);
            tables.put(line.toUpperCase(Locale.ROOT), table);
          }
          // clauses without column definitions are skipped
          else if(line.startsWith("APPEND")){


          }
          else if(line.startsWith("TRAILING NULLCOLS")){

          }
          else if(line.startsWith("FIELDS TERMINATED")){

          }
          else if(line.startsWith("OPTIONALLY ENCLOSED")){

          } else if(line.startsWith("(")){
            // the column list runs to its closing parenthesis
            line = line.substring(1);
            // Counts the stripped "(" plus the rest of the line; e.g. "(A CHAR, B NUMBER)" leaves
            // "A CHAR, B NUMBER)" with depth 1-1=0, so no more lines are read.
            int depth = 1 + parenDepth(line);
            while(depth > 0) {
              String tmpLine = readLine(is).trim().toUpperCase();
              // End of input stops gathering even while the parentheses are unbalanced.
              if(tmpLine.equalsIgnoreCase("-1 STOP")) {
                break;
              }
              if(tmpLine.startsWith("--")) {
                continue;
              }
              // Lines are joined with no separator, e.g. "A CHAR," + "B NUMBER" gives "A CHAR,B
              // NUMBER".
              line += tmpLine;
              depth += parenDepth(tmpLine);
            }

            // Drops the last character, the closing parenthesis of a balanced list, before
            // splitting on commas.
            ArrayList<String> cols = StringUtil.split(line.substring(0,line.length()-1),',',false,false,true);
            for(String f:cols){
              ArrayList<String> parts = StringUtil.splitWhitespace(f,true,false,true);
              SqlLoaderColumn col = SqlLoaderColumn.makeColumn(parts);
              System.out.println(col);
              // Null columns from makeColumn, for example EXPRESSION or CONSTANT entries, are
              // skipped.
              if(table != null && col != null) {
                table.addColumn(col);
              }
            }
          }
        }
        line = readLine(is).trim().toUpperCase();
      }
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns the count of opening minus closing parentheses in the given text.
   */
  private int parenDepth(String s) {
    // Parentheses inside quoted text, such as TO_DATE masks, are counted too.
    int d = 0;
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '(') d++;
      else if (c == ')') d--;
    }
    return d;
  }

  /**
   * Reads one byte at a time up to a line feed; a trailing carriage return is kept and later
   * removed by the callers' trim.
   */
  private String readLine(InputStream is) throws IOException {
    String res = "";
    int    b = is.read();
    String s = "";
    while (b >= 0 && b != 0x0a) {
      if (b != 0x0c) { // form feeds are skipped
        byte[] tba = new byte[1];
        tba[0] = (byte) b;
        // Each byte is decoded as US-ASCII, so bytes above 0x7F become the replacement character.
        s = s + new String(tba, StandardCharsets.US_ASCII);
      }
      b = is.read();
    }

    // A last line without a trailing newline is returned first, and the marker comes on the next
    // call; a blank line in the middle of the file returns text, not the marker.
    if (b == -1 && !StringUtil.isValid(s)) {
      res = "-1 STOP";
    } else res = s;
    return res;
  }


}
