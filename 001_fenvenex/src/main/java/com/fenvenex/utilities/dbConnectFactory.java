/*
 * Opens a JDBC connection for one of a fixed set of database type names and wraps it in a
 * DataConnection, and maps type names to SQL column types and table-exists queries. The
 * seven-argument static getConnect does the work: it picks a URL, connection properties and driver
 * for the type, connects through DriverManager or, for "jdbc", through JdbcDrivers, sets
 * auto-commit and wraps the result. The other getConnect overloads only fill in or convert
 * arguments before calling it; the instance form reuses the values stored by a constructor.
 * ConnectionNameUtil names a connection from the call stack when no client identifier is given.
 */
package com.fenvenex.utilities;

import com.fenvenex.exception.DataConnectionException;
import com.fenvenex.server.main.ServerLogger;
import com.fenvenex.utilities.parser.table.TableConstants;
import com.fenvenex.utilities.string.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class dbConnectFactory implements TableConstants {
    /**
     * Connection settings for the instance getConnect(); they are private and assigned only in the
     * constructors, so one instance always connects with the same values.
     */
    private String m_type = null;
    private String m_host = null;
    private String m_dbName = null;
    private String m_port = null;
    private String m_user = null;
    private String m_pass = null;
    private String m_clientIdentifier = null;

    public dbConnectFactory(String tp, String hst, String prt, String dbNme, String usr, String psswd) {
        m_type = tp;
        m_host = hst;
        m_port = prt;
        m_dbName = dbNme;
        m_user = usr;
        m_pass = psswd;
        // This constructor always uses "FenveNex" as the identifier, whatever the caller is.
        m_clientIdentifier = "FenveNex";
    }

    public dbConnectFactory(String tp, String hst, String prt, String dbNme, String usr, String psswd,
            String clientIdentifier) {
        m_type = tp;
        m_host = hst;
        m_port = prt;
        m_dbName = dbNme;
        m_user = usr;
        m_pass = psswd;
        // A missing or invalid identifier falls back to "FenveNex", the same default as the
        // six-argument constructor.
        m_clientIdentifier = StringUtil.isValid(clientIdentifier) ? clientIdentifier : "FenveNex";
    }

    public DataConnection getConnect() throws DataConnectionException {
        // Passes the stored identifier, so the stack-based naming of the six-argument static
        // overload is not used here.
        return getConnect(m_type, m_host, m_port, m_dbName, m_user, m_pass, m_clientIdentifier);
    }

    public static DataConnection getConnect(String tp, String hst, int prt, String dbNme, String usr, String psswd)
            throws DataConnectionException {
        // The port is turned into its decimal text, e.g. 1521 becomes "1521", so every int
        // overload ends in the String-port overloads.
        return getConnect(tp, hst, Integer.toString(prt), dbNme, usr, psswd);
    }

    public static DataConnection getConnect(String tp, String hst, int prt, String dbNme, String usr, String psswd,
            String clientIdentifier) throws DataConnectionException {
        return getConnect(tp, hst, Integer.toString(prt), dbNme, usr, psswd, clientIdentifier);
    }

    public static DataConnection getConnect(String tp, String hst, String prt, String dbNme, String usr, String psswd)
            throws DataConnectionException {
        // Starts empty so that, if getStackTrace throws, getConnName sees no entries and returns
        // the default "Cloud Connect".
        StackTraceElement[] st = new StackTraceElement[0];
        try {
            st = Thread.currentThread().getStackTrace();
        } catch (Exception ex) {
            // do nothing in this case, just keep going
        }
        String cName = ConnectionNameUtil.getConnName(st, "Cloud Connect");
        return getConnect(tp, hst, prt, dbNme, usr, psswd, cName);
    }

    /*
     * Oracle thin descriptor with a session data unit (SDU) of 2 MB.
     */
    private static String oracleDescriptor(String host, String port, String connectData) {
        // For host "h", port "1521" and data "SERVICE_NAME=orcl" this gives
        // jdbc:oracle:thin:@(DESCRIPTION=(SDU=2097152)(ADDRESS=(PROTOCOL=TCP)(HOST=h)(PORT=1521))(CONNECT_DATA=(SERVICE_NAME=orcl))).
        return "jdbc:oracle:thin:@(DESCRIPTION=(SDU=2097152)(ADDRESS=(PROTOCOL=TCP)(HOST=" + host + ")(PORT="
                + port + "))(CONNECT_DATA=(" + connectData + ")))";
    }

    /*
     * Oracle/JDBC tuning properties, applied to every Oracle connection:
     * a row prefetch of 1000 rows.
     */
    private static void oracleTuning(Properties props) {
        props.put("defaultRowPrefetch", "1000");

        /*
         * LOB prefetch size of 32k.
         */
        props.put("oracle.jdbc.defaultLobPrefetchSize", "32768");
    }

    /**
     * Each type branch sets constr and the properties, and most also load and register a driver;
     * one shared block below then connects, so a new type only needs its own branch here. Returns
     * a new connection each call; the caller owns it and must close it.
     */
    public static DataConnection getConnect(String tp, String hst, String prt, String dbNme, String usr, String psswd,
            String clientIdentifier) throws DataConnectionException {
        String constr = null;
        DataConnection cnx = null;
        Connection cnn = null;
        Driver drv;

        Properties prp = new Properties();

        // Properties is a Hashtable, so a null user throws NullPointerException here; a null
        // password is sent as an empty string.
        prp.put("user", usr);
        prp.put("password", psswd == null ? "" : psswd);

        try {

            // Types match case-insensitively ("Oracle", "ORACLE"); tp must not be null.
            if (tp.compareToIgnoreCase("oracle") == 0) {
                constr = oracleDescriptor(hst, prt, "SERVICE_NAME=" + dbNme);
                // The driver class is loaded by name, so its jar must be on the class path;
                // otherwise ClassNotFoundException is wrapped into DataConnectionException below.
                // Registering it lets DriverManager.getConnection find it.
                drv = (java.sql.Driver) Class.forName("oracle.jdbc.driver.OracleDriver").getDeclaredConstructor()
                        .newInstance();

                DriverManager.registerDriver(drv);

                // Oracle client program name shown in v$session.
                prp.put("v$session.program",
                        StringUtil.isValid(clientIdentifier) ? clientIdentifier : "Cloud Connect");
                // 1000 * 120 is 120000 ms, two minutes.
                prp.put("oracle.net.CONNECT_TIMEOUT", 1000 * 120); // milliseconds

                oracleTuning(prp);
            } else if (tp.compareToIgnoreCase("oraclesrvc") == 0) {
                // For connecting to ORACLE using service name instead of SID
                constr = oracleDescriptor(hst, prt, "SERVICE_NAME=" + dbNme);

                // Builds the same URL and properties as "oracle", but the SID retry in the catch
                // below runs only for "oracle".
                drv = (java.sql.Driver) Class.forName("oracle.jdbc.driver.OracleDriver").getDeclaredConstructor()
                        .newInstance();

                DriverManager.registerDriver(drv);

                // Oracle client program name shown in v$session.
                prp.put("v$session.program",
                        StringUtil.isValid(clientIdentifier) ? clientIdentifier : "Cloud Connect");
                prp.put("oracle.net.CONNECT_TIMEOUT", 1000 * 120); // milliseconds

                oracleTuning(prp);
            } else if (tp.compareToIgnoreCase("sqlsrvr") == 0 || tp.compareToIgnoreCase("sqlserver") == 0) {
                constr = "jdbc:sqlserver://" + hst + ":" + prt + ";" + "databaseName=" + dbNme + ";"
                        + "packetSize=32767;"
                        + "encrypt=true;"
                        + "trustServerCertificate=false"; // the server certificate is validated

                drv = (java.sql.Driver) Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver")
                        .getDeclaredConstructor().newInstance();

                DriverManager.registerDriver(drv);
            } else if (tp.compareToIgnoreCase("mysql") == 0) {
                constr = "jdbc:mariadb://" + hst + ":" + (StringUtil.isValid(prt) ? prt : "3306")
                        + (StringUtil.isValid(dbNme) ? "/" + dbNme : "");

                drv = (java.sql.Driver) Class.forName("org.mariadb.jdbc.Driver").getDeclaredConstructor().newInstance();

                DriverManager.registerDriver(drv);

                prp.put("connectTimeout", "30000"); // 30seconds
            } else if (tp.compareToIgnoreCase("db2i") == 0) {
                // The port is not used; dbNme, when valid, becomes the library list.
                constr = "jdbc:as400://" + hst
                          + ";naming=sql;prompt=false;errors=full;login timeout=30;"
                          + "transaction isolation=none;" // We set auto commit to true.
                          + "block size=512;"
                          + "use block insert=true"
                          + (StringUtil.isValid(dbNme) ? ";libraries=" + dbNme : "");

                drv = (java.sql.Driver) Class.forName("com.ibm.as400.access.AS400JDBCDriver")
                        .getDeclaredConstructor().newInstance();

                 DriverManager.registerDriver(drv);
            } else if (tp.compareToIgnoreCase("jdbc") == 0) {
                // Generic JDBC URL supplied by the user; the driver is taken
                // from the jars in the JdbcDrivers folder.
                constr = hst;
            } else if (tp.compareToIgnoreCase("db2") == 0) {
                constr = "jdbc:db2://" + hst + ":" + prt + "/" + dbNme;

                drv = (java.sql.Driver) Class.forName("com.ibm.db2.jcc.DB2Driver").getDeclaredConstructor()
                        .newInstance();

                DriverManager.registerDriver(drv);
            } else if (tp.compareToIgnoreCase("ingres") == 0) {
                constr = "jdbc:ingres://" + hst + ":" + prt + "/" + dbNme;

                drv = (java.sql.Driver) Class.forName("com.ingres.jdbc.IngresDriver").getDeclaredConstructor()
                        .newInstance();

                DriverManager.registerDriver(drv);
            } else if (tp.compareToIgnoreCase("hsql") == 0) {
                // hst is a file path here, and this branch registers no driver, so DriverManager
                // must already know an HSQLDB driver.
                constr = "jdbc:hsqldb:file://" + hst + ";shutdown=true";
            } else if (tp.compareToIgnoreCase("postgresql") == 0 || tp.compareToIgnoreCase("postgres") == 0) {
                constr = "jdbc:postgresql://" + hst + (StringUtil.isValid(prt) ? ":" + prt : "")
                          + "/" + dbNme;
                
                // Lets the driver merge batched inserts into multi-row statements.
                prp.put("reWriteBatchedInserts", "true");
                // numbers are bound as text on load (DbDataMover), so let the server infer their type
                prp.put("stringtype", "unspecified");
                
                drv = (java.sql.Driver) Class.forName("org.postgresql.Driver").getDeclaredConstructor().newInstance();
                DriverManager.registerDriver(drv);
            } else if (tp.compareToIgnoreCase("saas") == 0) {
                // twoewe
                constr = "jdbc:twoewes:saas:@" + hst + (StringUtil.isValid(prt) ? ":" + prt : "");

                // This URL has no database part; the database is applied with setCatalog after
                // connecting.
                drv = (java.sql.Driver) Class.forName("com.twoewe.cloudjdbc.TwoEweSaaSDriver")
                        .getDeclaredConstructor().newInstance();

                DriverManager.registerDriver(drv);
            } else {
                // Caught by the outer handler below and wrapped again, so the caller sees this
                // message with this exception as the cause.
                throw new DataConnectionException("Unknown database type [" + tp + "], returning null.");
            }

            try {
                
                // The login timeout is static in DriverManager, so this 30-second value applies to
                // every later DriverManager login in the JVM.
                DriverManager.setLoginTimeout(30);

                // For "jdbc" the host argument holds the full user-supplied URL, and the driver is
                // chosen from the jars in the JdbcDrivers folder, not from DriverManager.
                if ( tp.compareToIgnoreCase("jdbc") == 0 ) {
                    cnn = JdbcDrivers.connect(constr, prp);
                } else {
                    cnn = DriverManager.getConnection(constr, prp);
                }
            
                // PostgreSQL and db2i connections auto-commit; every other type starts with
                // auto-commit off, so callers must commit their work.
                if ( tp.compareToIgnoreCase("postgresql") == 0
                  || tp.compareToIgnoreCase("postgres") == 0
                  || tp.compareToIgnoreCase("db2i") == 0 ) 
                    cnn.setAutoCommit(true);
                else
                    cnn.setAutoCommit(false);
                
                if (tp.compareToIgnoreCase("saas") == 0)
                	cnn.setCatalog(dbNme);
            } catch (SQLException ex) {
                // Oracle: retry with the database name as a SID instead of a service name
                if (tp.compareToIgnoreCase("oracle") == 0) {
                    constr = oracleDescriptor(hst, prt, "SID=" + dbNme);
                    try {
                        // Reuses the same properties, including the program name and tuning, with
                        // only the URL changed.
                        cnn = DriverManager.getConnection(constr, prp);

                        if (tp.compareToIgnoreCase("postgresql") == 0)
                            cnn.setAutoCommit(true);
                        else
                            cnn.setAutoCommit(false); // we use transaction
                    } catch (SQLException ex2) {
                        // report on the error if the SID doesn't work either
                        ServerLogger.error(new String("GetConnection"), constr);
                        ServerLogger.error("GetConnection", ex2);
                        // Both messages are joined, e.g. "As a service name: <first error> As a
                        // SID: <second error>", with the SID failure as cause.
                        throw new SQLException("As a service name: " + ex.getMessage() + " As a SID: "
                                + ex2.getMessage(), ex2);
                    }
                } else {
                    // Other types get no retry; the error goes to the outer handler.
                    throw ex;
                }
            }

            cnx = new DataConnection(cnn, clientIdentifier);
        } catch (SQLException sq) {
            // Each checked failure becomes a DataConnectionException with the same message and the
            // original as its cause.
            throw new DataConnectionException(sq.getMessage(), sq);
        } catch (ClassNotFoundException cn) {
            throw new DataConnectionException(cn.getMessage(), cn);
        } catch (InvocationTargetException ite) {
            throw new DataConnectionException(ite.getMessage(), ite);
        } catch (java.lang.InstantiationException inst) {
            throw new DataConnectionException(inst.getMessage(), inst);
        } catch (IllegalAccessException ill) {
            throw new DataConnectionException(ill.getMessage(), ill);
        } catch (NoSuchMethodException nm) {
            throw new DataConnectionException(nm.getMessage(), nm);
        } catch (DataConnectionException dce) {
            throw new DataConnectionException(dce.getMessage(), dce);
        }

        return cnx;
    }

    /**
     * Builds a connection name from the calling class and line number.
     */
    public class ConnectionNameUtil {
        /**
         * Returns the class-and-line name of the first stack entry whose name does not start with
         * a skipped prefix. With no entries the default is returned; "Cloud Connect" has no dot,
         * so it stays unchanged. If every entry is skipped, the last entry's name is returned.
         */
        public static String getConnName(StackTraceElement[] st, String defVal) {
            String cName = defVal;

            // traceIndex counts from 1; _getConnName reads st[traceIndex - 1].
            int traceIndex = 1; // items in the trace to get into the loop, so we
            // start at 1

            cName = _getConnName(st, cName, traceIndex);
            // Stops once traceIndex reaches st.length, so at most the last entry is read and the
            // index never runs past the array.
            while (_skipCheck(cName) && st.length >= 1 + traceIndex) {
                cName = _getConnName(st, cName, ++traceIndex);
            }

            return cName;
        }

        private static boolean _skipCheck(String aName) {
            // There are classes that are wrappers that will just confuse the name
            boolean skip = false;
            if (aName.startsWith("ccOracleDB")) {
                skip = true;
            } else if (aName.startsWith("abstractWorker")) {
                skip = true;
            } else if (aName.startsWith("ProcessObjectSpace")) {
                skip = true;
            } else if (aName.startsWith("Thread-")) {
                skip = true;
            } else if (aName.startsWith("abstractPersistence")) {
                skip = true;
            } else if (aName.startsWith("DatabaseConnectionFactory")) {
                skip = true;
            } else if (aName.startsWith("absExtension")) {
                skip = true;
            } else if (aName.startsWith("absExtensionResource")) {
                skip = true;
            } else if (aName.startsWith("baseResource")) {
                skip = true;
            } else if (aName.startsWith("AnyTableResource")) {
                skip = true;
            }

            return skip;

        }

        /**
         * Builds "Class-line" from the entry, keeps cName when the index is beyond the array, then
         * drops text up to the last dot; lastIndexOf gives -1 with no dot, so the whole string is
         * kept.
         */
        private static String _getConnName(StackTraceElement[] st, String cName, int traceIndex) {
            if (st.length >= traceIndex) {
                // class name and line number of the trace entry
                cName = st[traceIndex - 1].getClassName() +
                        "-" + st[traceIndex - 1].getLineNumber();
            }

            // drop the package part
            cName = cName.substring(cName.lastIndexOf(".") + 1);

            return cName;
        }
    }

    /**
     * Builds a count(*) query that returns 1 when the table exists; quotes are doubled, so table
     * o'x becomes 'O''X'. Types other than oracle and hsql get "-1" instead of SQL.
     */
    public static String getConnTableExist(String typ, String usr, String tblName) {
        String sql = "-1";

        if (typ.equalsIgnoreCase("oracle"))
            sql = "select count(*) from all_tables where upper(owner)='" + usr.toUpperCase().replace("'", "''")
                    + "' and upper(table_name)='" + tblName.toUpperCase().replace("'", "''") + "'";
        else if (typ.equalsIgnoreCase("hsql"))
            sql = "select count(*) from information_schema.tables where table_name='"
                    + tblName.toUpperCase().replace("'", "''") + "'";
        else if (typ.equalsIgnoreCase("hsql"))
            sql = "SELECT count(*) \n" + "  FROM INFORMATION_SCHEMA.TABLES\n" + " WHERE upper(TABLE_NAME)=upper('"
                    + tblName.toUpperCase().replace("'", "''") + "')";

        return sql;
    }

    /**
     * Replaces each placeholder with the type name for typ; for oracle "c <<character>>(20)" gives
     * "c VARCHAR2(20)". The placeholders and names hold no regex or $ characters, so replaceAll
     * treats them literally.
     */
    public static String getDbTyped(String sql, String typ) {
        return sql.replaceAll("<<character>>", getConnVarcharName(typ)).replaceAll("<<number>>", getConnNumberName(typ))
                .replaceAll("<<date>>", getConnDateName(typ)).replaceAll("<<revdate>>", getConnRevDateName(typ))
                .replaceAll("<<timestamp>>", getConnTimestampName(typ));
    }

    /**
     * Only oracle gets VARCHAR2; every other type, including unknown ones, gets VARCHAR.
     */
    public static String getConnVarcharName(String typ) {
        String ret = "VARCHAR";

        if (typ.equalsIgnoreCase("oracle"))
            ret = "VARCHAR2";
        else if (typ.equalsIgnoreCase("hsql"))
            ret = "VARCHAR";
        else if (typ.equalsIgnoreCase("mysql"))
            ret = "VARCHAR";

        return ret;
    }

    /**
     * hsql maps to INTEGER; every other type gets NUMBER.
     */
    public static String getConnNumberName(String typ) {
        String ret = "NUMBER";

        if (typ.equalsIgnoreCase("oracle"))
            ret = "NUMBER";
        else if (typ.equalsIgnoreCase("hsql"))
            ret = "INTEGER";
        else if (typ.equalsIgnoreCase("mysql"))
            ret = "NUMBER";

        return ret;
    }

    /**
     * Every type, known or not, gets DATE.
     */
    public static String getConnDateName(String typ) {
        String ret = "DATE";

        if (typ.equalsIgnoreCase("oracle"))
            ret = "DATE";
        else if (typ.equalsIgnoreCase("hsql"))
            ret = "DATE";
        else if (typ.equalsIgnoreCase("mysql"))
            ret = "DATE";

        return ret;
    }

    /**
     * Every type gets DATE; this is what <<timestamp>> becomes.
     */
    public static String getConnTimestampName(String typ) {
        String ret = "DATE";

        if (typ.equalsIgnoreCase("oracle"))
            ret = "DATE";
        else if (typ.equalsIgnoreCase("hsql"))
            ret = "DATE";
        else if (typ.equalsIgnoreCase("mysql"))
            ret = "DATE";

        return ret;
    }

    /**
     * Every type gets TIMESTAMP WITH TIME ZONE; this is what <<revdate>> becomes.
     */
    public static String getConnRevDateName(String typ) {
        String ret = "TIMESTAMP WITH TIME ZONE";

        if (typ.equalsIgnoreCase("oracle"))
            ret = "TIMESTAMP WITH TIME ZONE";
        else if (typ.equalsIgnoreCase("hsql"))
            ret = "TIMESTAMP WITH TIME ZONE";
        else if (typ.equalsIgnoreCase("mysql"))
            ret = "TIMESTAMP WITH TIME ZONE";

        return ret;
    }
}
