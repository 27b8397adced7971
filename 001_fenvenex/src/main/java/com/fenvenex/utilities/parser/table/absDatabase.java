/*
 * Base class for per-database SQL helpers. Subclasses supply the SQL text for metadata queries,
 * table validation, sequences, prepared-statement binding and table create or insert scripts. The
 * normalizeSQLStatement method swaps <<type>> placeholders for the database's own type names
 * through getTypeString. The static getDatabaseControl overloads choose the subclass from a
 * connection, a type string or a numeric DB_ code, and return null when nothing matches.
 */
package com.fenvenex.utilities.parser.table;

import com.fenvenex.server.main.ServerObjectSpace;
import com.fenvenex.utilities.DataConnection;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public abstract class absDatabase extends absReservedWords
{
  /**
   * Server context given to the constructor, kept for subclasses.
   */
  protected ServerObjectSpace globalContext;

  public abstract void setPreparedParam(PreparedStatement pstmt, 
                                        int i, 
                                        String field, 
                                        String id_name) 
    throws SQLException;

  public absDatabase(ServerObjectSpace globalContext)
  {
    this.globalContext = globalContext;
  }

  public abstract String getDefaultDate();
  
  public abstract String getUpdateTableOwner();

  public abstract String checkValidTableName(String sIncommingName);

  public abstract String checkReservedColName(String sColName);

  public abstract String getRightNow();

  public abstract absDatabaseTable newTable();

  public abstract absDatabaseColumn newColumn();
  
  public abstract String queryTableCount(String sBaseName, String sTableName);

  public abstract String queryTable(String sBaseName, String sTableName);

  public abstract String getValidateTable(String sBaseName, String sTableName);

  public abstract String queryTablePK(String sBaseName, String sTableName);

  public abstract String queryTableColumns(String sBaseName, String sTableName);
  
  public abstract String queryTableColumnDropdown(String sBaseName, String sTableName);

  public abstract String queryTableColumnNames(String sBaseName, String sTableName);

  public abstract String queryMissingTableColumns(String sBaseName, String sTableName);

  public abstract String queryDescriptiveColumns(String sBaseName, String sTableName);
  
  public abstract String querySequence(String sSequenceName);

  public abstract String safeSchema(String sBaseName);
  
  /**
   * Receives a placeholder such as "<<number>>" and returns the matching type name for this
   * database.
   */
  public abstract String getTypeString(String retval);  // called from normalizeSQLStatement

  /**
   * Every occurrence of each token is replaced. The three string placeholders all use the
   * "<<character>>" type, and "<<timestamp>>" becomes that type followed by "(200)". Only the
   * upper- and lower-case spellings written here are replaced, so "<<Date>>" stays as it is.
   */
  public String normalizeSQLStatement(String sStatement)
  {
    String retval = sStatement;
    
    retval = retval.replace("<<character>>", getTypeString("<<character>>"));
    retval = retval.replace("<<varchar>>", getTypeString("<<character>>"));
    retval = retval.replace("<<VARCHAR>>", getTypeString("<<character>>"));
    retval = retval.replace("<<timestamp>>", getTypeString("<<character>>") + "(200)");
    
    retval = retval.replace("<<number>>", getTypeString("<<number>>"));
    retval = retval.replace("<<NUMBER>>", getTypeString("<<number>>"));
    
    retval = retval.replace("<<clob>>", getTypeString("<<clob>>"));
    retval = retval.replace("<<CLOB>>", getTypeString("<<clob>>"));

    retval = retval.replace("<<blob>>", getTypeString("<<blob>>"));
    
    retval = retval.replace("<<date>>", getTypeString("<<date>>"));
    retval = retval.replace("<<DATE>>", getTypeString("<<date>>"));

    retval = retval.replace("<<decimal>>", getTypeString("<<decimal>>"));
    
    
    return retval;
  }
  
  /**
   * Goes through the string overload using the connection's type field.
   */
  public static absDatabase getDatabaseControl(ServerObjectSpace space, DataConnection conn)
  {
    return getDatabaseControl(space, conn.type);
  }
  
  /**
   * Only Oracle, PostgreSQL, SQL Server ("sqlsrvr"), MySQL and DB2i are matched. Any other string
   * returns null, and so does a null type, because equalsIgnoreCase(null) is false; callers must
   * handle null.
   */
  public static absDatabase getDatabaseControl(ServerObjectSpace space, String type)
  {
    if (TableConstants.DBTYPE_ORACLE.equalsIgnoreCase(type))
    {
      return new Oracle(space);
    }
    else
      if ( TableConstants.DBTYPE_POSTGRESQL.equalsIgnoreCase(type))
    {
      return new PostgreSQL(space);
    }
    else
      if ( TableConstants.DBTYPE_SQLSRVER.equalsIgnoreCase(type))
    {
      return new SQLServer(space);
    }
    else
      if ( TableConstants.DBTYPE_MYSQL.equalsIgnoreCase(type))
    {
      return new MySQL(space);
    }
    // This plain if has no else in front of it, but every earlier branch returns, so the result is
    // the same.
    if ( TableConstants.DBTYPE_DB2I.equalsIgnoreCase(type))
    {
      return new DB2i(space);
    }


    
    return null;
  }

  /**
   * Matches the same five databases by DB_ code and returns null for any other code.
   */
  public static absDatabase getDatabaseControl(ServerObjectSpace space, int type)
  {
    if (TableConstants.DB_ORACLE == type)
    {
      return new Oracle(space);
    }
    else
      if ( TableConstants.DB_POSTGRESQL == type)
    {
      return new PostgreSQL(space);
    }
    else
      if ( TableConstants.DB_SQLSRVER == type)
    {
      return new SQLServer(space);
    }
    else
      if ( TableConstants.DB_MYSQL == type)
    {
      return new MySQL(space);
    }
    if ( TableConstants.DB_DB2I == type)
    {
      return new DB2i(space);
    }


    
    return null;
  }  
  
  /**
   * Both script builders read through the given connection and may throw SQLException from it.
   */
  public abstract String getTableCreate(DataConnection conn, String sBaseName, String sTableName) throws SQLException;

  public abstract String getTableInsert(DataConnection conn, String sBaseName, String sTableName) throws SQLException;
}
