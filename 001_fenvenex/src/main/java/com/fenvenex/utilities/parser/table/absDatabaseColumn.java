/*
 * One column of a database table, held in public fields named like catalog columns, which a
 * subclass fills through loadFromRset. The toJson methods write these fields as a flat JSON
 * object. The connection overload also looks the column up in STFW_TABLE_COLS and appends its UI
 * and lookup settings. That lookup also sets isGroupCol and isGroupImageCol, so those flags are
 * only meaningful after toJson(conn, user) has run.
 */
package com.fenvenex.utilities.parser.table;

import com.fenvenex.server.main.ServerUser;
import com.fenvenex.utilities.DataConnection;
import com.fenvenex.utilities.string.BoolUtil;
import com.fenvenex.utilities.string.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public abstract class absDatabaseColumn
{
  /**
   * Set from TITLE_NAME_FLAG and IS_TITLE_IMAGE_FIELD_FLAG during the STFW_TABLE_COLS lookup, and
   * left false when no row is found.
   */
  boolean isGroupCol = false;
  boolean isGroupImageCol = false;

  public String OWNER;
  public String TABLE_NAME;
  public String COLUMN_NAME;
  public String DATA_TYPE;
  public int DATA_LENGTH;
  public int DATA_PRECISION;
  public int DATA_SCALE;
  public String NULLABLE;
  public int COLUMN_ID;
  public String DATA_DEFAULT;

  public abstract void loadFromRset(ResultSet rset) throws SQLException;

  /**
   * The JSON is built by string concatenation; a null field prints as "null" inside quotes.
   * DATA_DEFAULT loses its single quotes and newlines, so a stored default of 'N' followed by a
   * newline is written as N.
   */
  public String toJson()
  {
    String retval = "{";

    retval += "\"TABLE_NAME\":\"" + TABLE_NAME + "\"";
    retval += ",\"COLUMN_NAME\":\"" + COLUMN_NAME + "\"";
    retval += ",\"DATA_TYPE\":\"" + DATA_TYPE + "\"";
    retval += ",\"NULLABLE\":\"" + NULLABLE + "\"";
    retval += ",\"DATA_DEFAULT\":\"" + (StringUtil.isValid(DATA_DEFAULT) 
                                        ? DATA_DEFAULT.replace("'", "").replace("\n", "")
                                        : DATA_DEFAULT) + "\"";

    retval += "}";

    return retval;
  }
  
  /**
   * Same as the two-argument form with no user.
   */
  public String toJson(DataConnection conn) throws SQLException
  {
    return toJson(conn, null);
  }
  
  /**
   * The base fields match toJson(). Only the first matching STFW_TABLE_COLS row is used, and if
   * there is none, the base fields are returned alone. The statement and result set are closed in
   * the finally block even when the query throws.
   */
  public String toJson(DataConnection conn, ServerUser user) throws SQLException
  {
    String retval = "{";

    retval += "\"TABLE_NAME\":\"" + TABLE_NAME + "\"";
    retval += ",\"COLUMN_NAME\":\"" + COLUMN_NAME + "\"";
    retval += ",\"DATA_TYPE\":\"" + DATA_TYPE + "\"";
    retval += ",\"NULLABLE\":\"" + NULLABLE + "\"";
    retval += ",\"DATA_DEFAULT\":\"" + (StringUtil.isValid(DATA_DEFAULT) 
                                        ? DATA_DEFAULT.replace("'", "").replace("\n", "")
                                        : DATA_DEFAULT) + "\"";

    Statement astmt = null;
    ResultSet ars = null;

    try
    {
      astmt = conn.createStatement();
      // Quotes are doubled so the names stay inside their SQL string literals
      ars = astmt.executeQuery("SELECT * FROM STFW_TABLE_COLS WHERE TABLE_NAME='" + String.valueOf(TABLE_NAME).replace("'", "''") + "'" + " AND COLUMN_NAME='" + COLUMN_NAME.toUpperCase().replace("'", "''") + "'");
      if (ars.next())
      {
        // Code to mark the group heading (as opposed to the group parent column)
        String titleNameFlag = ars.getString("TITLE_NAME_FLAG");
        String titleImageFlag = ars.getString("IS_TITLE_IMAGE_FIELD_FLAG");
        isGroupCol = BoolUtil.interpretBoolean(titleNameFlag, false);
        isGroupImageCol = BoolUtil.interpretBoolean(titleImageFlag, false);

        retval += ",\"USER_NAME_FLAG\":\"" + ars.getString("USER_NAME_FLAG") + "\"";
        retval += ",\"TITLE_NAME_FLAG\":\"" + titleNameFlag + "\"";
        retval += ",\"PRESENT_ORDER\":\"" + ars.getString("PRESENT_ORDER") + "\"";
        retval += ",\"UI_DATA_TYPE\":\"" + ars.getString("UI_DATA_TYPE") + "\"";
        retval += ",\"DISPLAY_WIDTH\":\"" + ars.getString("DISPLAY_WIDTH") + "\"";
        retval += ",\"IS_PK_FLAG\":\"" + ars.getString("IS_PK_FLAG") + "\"";
        retval += ",\"IS_IMAGE_FIELD_FLAG\":\"" + ars.getString("IS_IMAGE_FIELD_FLAG") + "\"";
        retval += ",\"IS_TITLE_IMAGE_FIELD_FLAG\":\"" + titleImageFlag + "\"";
        retval += ",\"READ_ONLY_FLAG\":\"" + ars.getString("READ_ONLY_FLAG") + "\"";
        retval += ",\"IMMUTABLE_FLAG\":\"" + ars.getString("IMMUTABLE_FLAG") + "\"";
        retval += ",\"VISIBLE_FLAG\":\"" + ars.getString("VISIBLE_FLAG") + "\"";
        String visFlag = ars.getString("INVISIBLE_FLAG");
        // An empty or missing INVISIBLE_FLAG is written as "0"; the other flags are written as
        // stored, including "null".
        retval += ",\"INVISIBLE_FLAG\":\"" + (!StringUtil.isValid(visFlag) ? "0" : visFlag) + "\"";
        retval += ",\"LABEL\":\"" + ars.getString("LABEL") + "\"";
        retval += ",\"IS_REQUIRED_FLAG\":\"" + ars.getString("IS_REQUIRED_FLAG") + "\"";
        retval += ",\"SOURCE_CONNECTION_UUID\":\"" + ars.getString("SOURCE_CONNECTION_UUID") + "\"";
        retval += ",\"SOURCE_LOOKUP_TYPE\":\"" + ars.getString("SOURCE_LOOKUP_TYPE") + "\"";
        retval += ",\"SOURCE_QUERY\":\"" + ars.getString("SOURCE_QUERY") + "\"";

        // Permission columns are read but not applied
        if (null != user)
        {
          ars.getString("STFW_GROUP_UUID");
          ars.getString("STFW_OWNER_UUID");
          ars.getString("STFW_PERMISSIONS");
        }
      }

    }
    finally
    {
      conn.easyClose(ars);
      conn.easyClose(astmt);
    }

    retval += "}";

    return retval;
  }
}
