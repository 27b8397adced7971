/*
 * Base description of one parsed column: its name, data type, length, date format, description and
 * default value. The toString method prints the column as a padded listing line. The getAlter
 * method turns the column into an ALTER TABLE ... ADD statement for a numeric database code from
 * TableConstants. Subclasses supply duplicate().
 */
package com.fenvenex.utilities.parser.table;

import com.fenvenex.utilities.string.StringUtil;

import java.util.Locale;

public abstract class absColumn
{
  /**
   * When true, the full constructor stores the column name in upper case.
   */
  private boolean caseInsensitive = true;

  private String name;
  private String description;
  private String dateformat = null;
  private String defaultValue = null;
  private int dataType;
  /**
   * A length of -1 leaves the "(n)" suffix out of both toString and getAlter.
   */
  private int length = -1;
  
  /**
   * Subclasses return a copy of the column.
   */
  public abstract absColumn duplicate();

  /**
   * Starts as a STRING column of C_MIN_CHAR_LEN characters and has no name until setName is
   * called.
   */
  public absColumn(boolean caseInsensitive)
  {
    this.caseInsensitive = caseInsensitive;
    dataType = TableConstants.C_STRING;
    length = TableConstants.C_MIN_CHAR_LEN;
  }

  /**
   * The name is padded to 40 characters and the type plus length to 15. For example, a NUMBER
   * column PRICE with length 10 gives "PRICE" padded to 40, a space, then "NUMBER(10)" padded to
   * 15, followed by the date format and description only when they are set.
   */
  public String toString()
  {
    return StringUtil.rpad(name, 40) + " " 
           + StringUtil.rpad(columnDataTypeName(dataType)
           + (length == -1 ? "" : "(" + length + ")"), 15)
           + (dateformat == null ? "" : " " + dateformat)
           + (description == null ? "" : " " + description);
  }

  public absColumn(String columnName, boolean caseInsensitive, int dataType, int length, String defaultValue)
  {
    this.caseInsensitive = caseInsensitive;
    // Upper-casing uses Locale.ROOT, so the result does not depend on the server's default locale;
    // a null columnName throws here when caseInsensitive is true.
    name = this.caseInsensitive ? columnName.toUpperCase(Locale.ROOT) : columnName;
    this.dataType = dataType;
    // A length of 0 becomes 2000, while -1 is kept and later drops the length suffix.
    if (length == 0)
      this.length = TableConstants.C_MIN_CHAR_LEN;
    else
      this.length = length;
    this.defaultValue = defaultValue;
  }

  /**
   * Codes outside C_STRING through C_DATE return "UNKNOWN".
   */
  public static String columnDataTypeName(int dataType)
  {
    switch (dataType)
    {
      case TableConstants.C_STRING:
        return "STRING";
      case TableConstants.C_NUMBER:
        return "NUMBER";
      case TableConstants.C_BOOLEAN:
        return "BOOLEAN";
      case TableConstants.C_FLOAT:
        return "FLOAT";
      case TableConstants.C_DATE:
        return "DATE";
      default:
        return "UNKNOWN";
    }
  }
  
  /**
   * The four generic type names are passed through absTable.validateDbType for the given database
   * code, and the result is picked by the column's data type. C_BOOLEAN asks for NUMBER, just as
   * C_NUMBER does. C_FLOAT and unknown codes leave the type name empty. Any database code other
   * than the seven listed below returns null.
   */
  public String getAlter(String table, int type)
  {
    String strVarchar = "VARCHAR";
    String strNumber = "NUMBER";
    String strBoolean = "NUMBER";
    String strDate = "DATE";
    String retval = null;
    
    String resVarchar = absTable.validateDbType(strVarchar, type);
    String resNumber = absTable.validateDbType(strNumber, type);
    String resBoolean = absTable.validateDbType(strBoolean, type);
    String resDate = absTable.validateDbType(strDate, type);
    
    String sDTypeName = "";
    
    if (getDataType() == TableConstants.C_STRING)
      sDTypeName = resVarchar;
    else if (getDataType()== TableConstants.C_NUMBER)
      sDTypeName = resNumber; 
    else if (getDataType() == TableConstants.C_BOOLEAN)
      sDTypeName = resBoolean;
    else if (getDataType() == TableConstants.C_DATE)
      sDTypeName = resDate;
    
    // Each branch builds the same text. For table T, column CITY and length 50 the result is
    // "ALTER TABLE T ADD (" + CITY padded to 40 + " " + the VARCHAR result plus "(50)" padded to
    // 15 + ")".
    if (type == TableConstants.DB_ORACLE)
    {
      retval =  "ALTER TABLE " + table + " ADD ("
             + StringUtil.rpad(name, 40) + " " 
             + StringUtil.rpad(sDTypeName 
             + (length == -1 ? "" : "(" + length + ")"), 15)
             + ")";
    }
    else if (type == TableConstants.DB_POSTGRESQL)
    {
      retval = "ALTER TABLE " + table + " ADD ("
              + StringUtil.rpad(name, 40) + " " 
              + StringUtil.rpad(sDTypeName
              + (length == -1 ? "" : "(" + length + ")"), 15)
              + ")";
    }
    else if (type == TableConstants.DB_HSQL)
    {
      retval = "ALTER TABLE " + table + " ADD ("
          + StringUtil.rpad(name, 40) + " " 
          + StringUtil.rpad(sDTypeName
          + (length == -1 ? "" : "(" + length + ")"), 15)
          + ")";
    }
    else if (type == TableConstants.DB_MYSQL)
    {
      retval = "ALTER TABLE " + table + " ADD ("
          + StringUtil.rpad(name, 40) + " " 
          + StringUtil.rpad(sDTypeName
          + (length == -1 ? "" : "(" + length + ")"), 15)
          + ")";
    }
    else if (type == TableConstants.DB_SQLSRVER)
    {
      retval = "ALTER TABLE " + table + " ADD ("
          + StringUtil.rpad(name, 40) + " " 
          + StringUtil.rpad(sDTypeName
          + (length == -1 ? "" : "(" + length + ")"), 15)
          + ")";
    }
    else if (type == TableConstants.DB_DB2)
    {
      retval = "ALTER TABLE " + table + " ADD ("
          + StringUtil.rpad(name, 40) + " " 
          + StringUtil.rpad(sDTypeName
          + (length == -1 ? "" : "(" + length + ")"), 15)
          + ")";
    }
    else if (type == TableConstants.DB_INGRES)
    {
      retval = "ALTER TABLE " + table + " ADD ("
          + StringUtil.rpad(name, 40) + " " 
          + StringUtil.rpad(sDTypeName
          + (length == -1 ? "" : "(" + length + ")"), 15)
          + ")";
    }
    
    return retval;
  }

  public int getDataType()
  {
    return dataType;
  }

  public void setDataType(int dataType)
  {
    this.dataType = dataType;
  }

  public String getName()
  {
    return name;
  }

  /**
   * setName stores the name as given, with no upper-casing, even for a case-insensitive column.
   */
  public void setName(String name)
  {
    this.name = name;
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  public int getLength()
  {
    return length;
  }

  public void setLength(int length)
  {
    this.length = length;
  }

  public String getDateformat()
  {
    return dateformat;
  }

  public void setDateformat(String dateformat)
  {
    this.dateformat = dateformat;
  }

  public boolean isCaseInsensitive()
  {
    return caseInsensitive;
  }

  public String getDefaultValue()
  {
    return defaultValue;
  }

  public void setDefaultValue(String defaultValue)
  {
    this.defaultValue = defaultValue;    
  }
}
