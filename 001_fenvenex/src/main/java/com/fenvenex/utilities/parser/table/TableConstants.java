/*
 * Shared constants for the table parser. The T_ codes name input formats, the P_ codes name
 * processing modes and the DBTYPE_ strings name database types. The DB_ integers are the numeric
 * database codes that absDatabase.getDatabaseControl(int) and absColumn.getAlter branch on. The C_
 * codes are column data types that absColumn.columnDataTypeName turns into labels.
 */
package com.fenvenex.utilities.parser.table;

public interface TableConstants
{
  final static String OVERRIDE_COL_COLLISION = "X";

  /**
   * The PC_ and RI_ prefixes are column-name prefixes.
   */
  final static String PARENT_COL_PREFIX = "PC_";
  final static String RECORD_COL_PREFIX = "RI_";

  final static int T_JSON = 0;
  final static int T_XML = 1;
  final static int T_DELIM = 2;
  final static int T_FIXED = 3;
  final static int T_SQLLOADER = 4;

  final static int P_STRUCTURE = 0;
  final static int P_DATA = 1;
  final static int P_LOADDB = 3;
  final static int P_LOADDB_NODATA = 4;

  /**
   * getDatabaseControl(String) compares these with equalsIgnoreCase, so "ORACLE" and "oracle" both
   * select Oracle.
   */
  final static String DBTYPE_ORACLE = "oracle";
  final static String DBTYPE_SRVC_ORACLE = "oraclesrvc";
  final static String DBTYPE_SQLSRVER = "sqlsrvr";
  final static String DBTYPE_SQLSERVER = "sqlserver";
  final static String DBTYPE_MYSQL = "mysql";
  final static String DBTYPE_DB2 = "db2";
  final static String DBTYPE_INGRES = "ingres";
  final static String DBTYPE_HSQL = "hsql";
  final static String DBTYPE_SAAS = "saas";
  final static String DBTYPE_POSTGRESQL = "postgresql";
  final static String DBTYPE_POSTGRES = "postgres";
  final static String DBTYPE_DB2I = "db2i";
  final static String DBTYPE_JDBC = "jdbc";

  /**
   * Numeric counterparts of the DBTYPE_ strings, compared with == by the int overload of
   * getDatabaseControl and by absColumn.getAlter.
   */
  final static int DB_ORACLE = 1;
  final static int DB_SRVC_ORACLE = 2;
  final static int DB_SQLSRVER = 3;
  final static int DB_MYSQL = 4;
  final static int DB_DB2 = 5;
  final static int DB_INGRES = 6;
  final static int DB_HSQL = 7;
  final static int DB_SAAS = 8;
  final static int DB_POSTGRESQL = 9;
  final static int DB_DB2I = 10;
  final static int DB_JDBC = 11;
  
  /**
   * Stored in absColumn.dataType.
   */
  final static int C_STRING = 0;
  final static int C_NUMBER = 1;
  final static int C_BOOLEAN = 2;
  final static int C_FLOAT = 3;
  final static int C_DATE = 4;
  // Default characters
  final static int C_MIN_CHAR_LEN = 2000;
}
