/*
 * Wraps one concrete table parser, chosen by a TableConstants type code (JSON, XML, delimited,
 * fixed or SqlLoader), and forwards settings, specifications and parsing to it. Setters store each
 * flag locally and pass it on to the wrapped engine when one exists. loadInstance builds a fixed
 * or delimited parser from stored definitions: one STFW_PARSER row, its STFW_PARSER_RECTYPE record
 * types, and each record type's STFW_PARSER_COL columns in field-number order. Those rows are
 * turned into a specification, and callers then call parse and getTables. The start record id is
 * only pushed to the engine when parse runs, so it must be set before parse is called.
 */
package com.fenvenex.utilities.parser;

import com.fenvenex.server.main.ServerLogger;
import com.fenvenex.server.main.ServerObjectSpace;
import com.fenvenex.utilities.DataConnection;
import com.fenvenex.utilities.FileUtils;
import com.fenvenex.utilities.parser.delimited.DelimitedParserEngine;
import com.fenvenex.utilities.parser.delimited.impl.DelimitedSpecification;
import com.fenvenex.utilities.parser.fixed.FixedParserEngine;
import com.fenvenex.utilities.parser.fixed.impl.FixedSpecification;
import com.fenvenex.utilities.parser.json.JsonParserEngine;
import com.fenvenex.utilities.parser.sqlloader.SqlLoaderParserEngine;
import com.fenvenex.utilities.parser.table.TableConstants;
import com.fenvenex.utilities.parser.table.TableParseException;
import com.fenvenex.utilities.parser.table.absParserEngine;
import com.fenvenex.utilities.parser.table.absTable;
import com.fenvenex.utilities.parser.xml.XmlParserEngine;
import com.fenvenex.utilities.string.BoolUtil;
import com.fenvenex.utilities.string.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Set;

import net.sf.jsqlparser.parser.ParseException;

public class ParserEngine {
    /**
     * The wrapped parser. It stays null when the type code matches no case, and parse and
     * getTables then throw TableParseException.
     */
    private absParserEngine engine=null;
    /**
     * Defaults to 1. The first constructor and every parse call copy it into the engine, so a
     * later setStartRecordId takes effect at the next parse.
     */
    private long startRecordNum=1;
    /**
     * The type code that setSpecification and getSpecification use to decide which concrete engine
     * class to cast to.
     */
    private int parserType;
    protected String loadUUID=null;
    /**
     * These four flags mirror what was last passed to the engine through the matching setters.
     */
    private boolean trimFields=false;
    private boolean truncate=false;
    private boolean replace=false;
    private boolean drop=false;

    /**
     * Builds an engine with no connection. loadInstance uses this form for the xml and json
     * keywords.
     */
    public ParserEngine( int type, int engineOption){
        this.parserType=type;
        switch (this.parserType){
            case TableConstants.T_JSON:
                engine=new JsonParserEngine(engineOption);
                break;
            case TableConstants.T_XML:
                engine=new XmlParserEngine(engineOption);
                break;
            case TableConstants.T_DELIM:
                engine=new DelimitedParserEngine(engineOption);
                break;
            case TableConstants.T_FIXED:
                engine=new FixedParserEngine(engineOption);
                break;
            case TableConstants.T_SQLLOADER:
                engine=new SqlLoaderParserEngine(engineOption);
                break;
        }
        // Only this constructor checks for a null engine before configuring it.
        if(engine!=null){
            engine.setStartRecordId(startRecordNum);
        }
    }

    /**
     * Attaches the data connection to the new engine. No start record id is set here, because
     * parse sets it before each run.
     */
    public ParserEngine( int type, int engineOption, DataConnection conn){
        this.parserType=type;
        switch (this.parserType){
            case TableConstants.T_JSON:
                engine=new JsonParserEngine(engineOption);
                break;
            case TableConstants.T_XML:
                engine=new XmlParserEngine(engineOption);
                break;
            case TableConstants.T_DELIM:
                engine=new DelimitedParserEngine(engineOption);
                break;
            case TableConstants.T_FIXED:
                engine=new FixedParserEngine(engineOption);
                break;
            case TableConstants.T_SQLLOADER:
                engine=new SqlLoaderParserEngine(engineOption);
                break;
        }
        engine.setConnection(conn);
    }

    /**
     * The load UUID reaches the JSON and XML engines directly at construction. The other engine
     * types only receive it through a later setLoadUUID call.
     */
    public ParserEngine( int type, int engineOption, DataConnection conn, String loadUUID){
        this.parserType=type;
        this.loadUUID = loadUUID;
        switch (this.parserType){
            case TableConstants.T_JSON:
                engine=new JsonParserEngine(engineOption);
                engine.setLoadUUID(loadUUID);
                break;
            case TableConstants.T_XML:
                engine=new XmlParserEngine(engineOption);
                engine.setLoadUUID(loadUUID);
                break;
            case TableConstants.T_DELIM:
                engine=new DelimitedParserEngine(engineOption);
                break;
            case TableConstants.T_FIXED:
                engine=new FixedParserEngine(engineOption);
                break;
            case TableConstants.T_SQLLOADER:
                engine=new SqlLoaderParserEngine(engineOption);
                break;
        }
        engine.setConnection(conn);
        // trimFields still holds its field default of false at this point, so this passes false
        // unless a setter changes it later.
        engine.setTrimFields(trimFields);
    }

    /**
     * The spec must be a DelimitedSpecification for delimited parsers and a FixedSpecification for
     * fixed ones, or the cast throws ClassCastException. JSON, XML and SqlLoader parsers ignore
     * it.
     */
    public void setSpecification(Object spec){
        switch (this.parserType){
            case TableConstants.T_JSON:
                break;
            case TableConstants.T_XML:
                break;
            case TableConstants.T_DELIM:
                ((DelimitedParserEngine)engine).setSpecification((DelimitedSpecification)spec);
                break;
            case TableConstants.T_FIXED:
                ((FixedParserEngine)engine).setSpecification((FixedSpecification)spec);
                break;
            case TableConstants.T_SQLLOADER:
                break;
        }
    }
    /**
     * Returns the delimited or fixed specification held by the engine. It returns null for every
     * other type, which is what makes addField and updateFieldDefault do nothing for them.
     */
    public Object getSpecification(){
        switch (this.parserType){
            case TableConstants.T_JSON:
                return null;

            case TableConstants.T_XML:
                return null;

            case TableConstants.T_DELIM:
                return ((DelimitedParserEngine)engine).getSpecification();

            case TableConstants.T_FIXED:
                return ((FixedParserEngine)engine).getSpecification();

            case TableConstants.T_SQLLOADER:
                return null;
        }
        return null;
    }

    /**
     * Copies the classpath image for a parser type into docRoot/img/parsers and returns its path
     * relative to the document root. It creates img and then parsers one level at a time. For
     * example, "delimited" copies delimited-parser.png and returns img, parsers,
     * delimited-parser.png joined with the platform separator.
     */
    public String getDefaultImage(String type,ServerObjectSpace objSpace) throws IOException, URISyntaxException {
        //images go to Docroot/img/parsers
        String docRoot= objSpace.getString("server.document.root");
        File f = new File(docRoot + File.separator + "img");
        if(!f.exists()) f.mkdir();
        File f2 = new File(docRoot + File.separator + "img" + File.separator + "parsers");
        if(!f2.exists()) f2.mkdir();
        String filePath=docRoot + File.separator + "img" + File.separator + "parsers";
        String fileName="";
        // Only "fixed", "delimited" and "ripped" are matched, ignoring case.
        if("fixed".equalsIgnoreCase(type)){
            fileName="fixed-file-parser.png";
        }else if("delimited".equalsIgnoreCase(type)){
            fileName="delimited-parser.png";
        }else if("ripped".equalsIgnoreCase(type)){
            fileName="ripped-parser.png";
        }
        String myFile = fileName;
        String target = filePath + File.separator + fileName;
        f = new File(target);
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = this.getClass().getClassLoader().getResourceAsStream(myFile);
            fos = new FileOutputStream(f);
            FileUtils.writeStreamToStream(is, fos);
        }finally{
            is.close();
            fos.close();
        }
        return "img" + File.separator + "parsers" + File.separator + fileName;
    }

    /**
     * Builds a ready-to-use parser from a stored definition. The result is null when the stored
     * TYPE is neither FIXED nor DELIMITED. SQL failures are rethrown as ParseException.
     */
    public static ParserEngine loadInstance(String parserUUID, DataConnection conn, String name,int engineOption) throws ParseException {
        ParserEngine parser = null;
        // The "xml" and "json" keywords are used in place of a UUID. These parsers ignore conn,
        // name and engineOption and always use P_LOADDB_NODATA.
        if("xml".equalsIgnoreCase(parserUUID)){
            parser = new ParserEngine(TableConstants.T_XML,TableConstants.P_LOADDB_NODATA);
        }else if("json".equalsIgnoreCase(parserUUID)){
            parser = new ParserEngine(TableConstants.T_JSON,TableConstants.P_LOADDB_NODATA);
        }else if("excel".equalsIgnoreCase(parserUUID)){
            throw new ParseException("Excel parse not implemented yet");
        }else {
            Statement base_stmt = null;
            PreparedStatement parser_stmt = null;
            ResultSet parser_rs = null;
            PreparedStatement rectype_stmt = null;
            PreparedStatement p_stmt = null;
            ResultSet p_rs = null;
            try {

                // The JDBC connection is reached through a statement created by the
                // DataConnection, so all three prepared statements run on that same connection.
                base_stmt = conn.createStatement();
                Connection jdbcConn = base_stmt.getConnection();
                parser_stmt = jdbcConn.prepareStatement("SELECT * FROM STFW_PARSER WHERE UUID=?");
                parser_stmt.setString(1, parserUUID);
                rectype_stmt = jdbcConn.prepareStatement("SELECT * FROM STFW_PARSER_RECTYPE WHERE PARSER_UUID=?");
                rectype_stmt.setString(1, parserUUID);
                // This column query is prepared once and re-executed for each record type with a
                // new RECTYPE_UUID parameter.
                p_stmt = jdbcConn.prepareStatement("SELECT * FROM STFW_PARSER_COL WHERE RECTYPE_UUID=? ORDER BY FIELD_NUM");

                parser_rs = parser_stmt.executeQuery();
                // No STFW_PARSER row for the UUID means the parser definition does not exist.
                if (!parser_rs.next()) {
                    throw new ParseException("the parser is unknown");
                }
                //load the parser specs
                String type = parser_rs.getString("TYPE");
                // The flag columns are read with interpretBoolean, which falls back to false.
                // Quote containment is always turned on.
                if ("FIXED".equalsIgnoreCase(type)) {
                    parser = new ParserEngine(TableConstants.T_FIXED, engineOption, conn);
                    FixedParserEngine fp = (FixedParserEngine)parser.getEngine();
                    fp.setCleanBlankLines(BoolUtil.interpretBoolean(parser_rs.getString("CLEAN_BLANK_LINES"),false));
                    fp.setCleanQuotes(BoolUtil.interpretBoolean(parser_rs.getString("CLEAN_QUOTES"),false));
                    fp.setSkipHeader(BoolUtil.interpretBoolean(parser_rs.getString("SKIP_HEADER"),false));
                    fp.setRecEnd(parser_rs.getString("REC_END_TYPE"));
                    fp.setFileType(parser_rs.getString("FILE_TYPE"));
                    fp.setQuoteContained(true);
                    // The parser row must be closed here because parser_rs is reused for the
                    // record-type query. The finally block closes whichever result set it holds
                    // last.
                    parser_rs.close();
                    FixedSpecification fs = new FixedSpecification(name);
                    //now the fields
                    String rectype_type_field = null;
                    parser_rs = rectype_stmt.executeQuery();
                    while (parser_rs.next()) {
                        String rectype_uuid = parser_rs.getString("UUID");
                        String rectype_name = parser_rs.getString("NAME");
                        rectype_type_field = parser_rs.getString("TYPE_FIELD");
                        String rectype_value = parser_rs.getString("VALUE");

                        //add the rec type
                        fs.addRecord(rectype_name, rectype_type_field, rectype_value);
                        //add the parser col for this
                        p_stmt.setString(1, rectype_uuid);
                        p_rs = p_stmt.executeQuery();
                        while (p_rs.next()) {
                            String parser_col_name = p_rs.getString("NAME");
                            String field_num = p_rs.getString("FIELD_NUM");
                            String default_value = p_rs.getString("DEFAULT_VALUE");
                            String d_type = p_rs.getString("DATA_TYPE");
                            String xx_start = p_rs.getString("XX_START");
                            String stop = p_rs.getString("STOP");

                            String length = p_rs.getString("LENGTH");
                            // When LENGTH is blank, it is derived from the inclusive one-based
                            // XX_START and STOP positions. For example, start 5 and stop 12 become
                            // 4 and 11, so the length is 11 − 4 + 1 = 8. Blank start or stop
                            // values would fail in parseInt.
                            if(!StringUtil.isValid(length)){
                                //try to compute the length
                                int start = Integer.parseInt(xx_start);
                                int stp = Integer.parseInt(stop);

                                start--;
                                stp--;
                                int len = stp - start;
                                len++;
                                length = Integer.toString(len);
                            }

                            // Maps the DATA_TYPE text to a code: character is 0, number 1,
                            // "bollean" 2, float 3 and date 4. Any unmatched or null text stays 0.
                            // The string "bollean" is matched exactly as written.
                            int dt = 0;
                            if ("character".equalsIgnoreCase(d_type)) {
                                dt = 0;
                            } else if ("number".equalsIgnoreCase(d_type)) {
                                dt = 1;
                            } else if ("bollean".equalsIgnoreCase(d_type)) {
                                dt = 2;
                            } else if ("date".equalsIgnoreCase(d_type)) {
                                dt = 4;
                            } else if ("float".equalsIgnoreCase(d_type)) {
                                dt = 3;
                            }
                            // The start position is shifted to a zero-based offset, so a stored
                            // XX_START of 5 becomes offset 4.
                            fs.addField(parser_col_name, rectype_name, Integer.parseInt(field_num),
                                    dt, Integer.parseInt(xx_start) - 1, Integer.parseInt(length), default_value);
                        }
                        // The column result set is closed after each record type before the query
                        // runs again for the next one.
                        p_rs.close();
                    }
                    // The finished specification is attached only after every record type and
                    // column has been added.
                    fp.setSpecification(fs);
                } else if ("DELIMITED".equalsIgnoreCase(type)) {
                    // The delimited branch reads the same parser flags as the fixed branch, but
                    // columns carry a maximum length instead of positions.
                    parser = new ParserEngine(TableConstants.T_DELIM, engineOption, conn);
                    DelimitedParserEngine dp = (DelimitedParserEngine)parser.getEngine();

                    dp.setCleanBlankLines(BoolUtil.interpretBoolean(parser_rs.getString("CLEAN_BLANK_LINES"),false));
                    dp.setCleanQuotes(BoolUtil.interpretBoolean(parser_rs.getString("CLEAN_QUOTES"),false));
                    dp.setSkipHeader(BoolUtil.interpretBoolean(parser_rs.getString("SKIP_HEADER"),false));
                    dp.setRecEnd(parser_rs.getString("REC_END_TYPE"));
                    dp.setFileType(parser_rs.getString("FILE_TYPE"));
                    dp.setQuoteContained(true);

                    parser_rs.close();
                    DelimitedSpecification ds = new DelimitedSpecification(name);
                    //now the fields
                    String rectype_type_field = null;
                    parser_rs = rectype_stmt.executeQuery();
                    while (parser_rs.next()) {
                        String rectype_uuid = parser_rs.getString("UUID");
                        String rectype_name = parser_rs.getString("NAME");
                        rectype_type_field = parser_rs.getString("TYPE_FIELD");
                        String rectype_value = parser_rs.getString("VALUE");
                        //add the rec type
                        ds.addRecord(rectype_name, rectype_type_field, rectype_value);
                        //add the parser col for this
                        p_stmt.setString(1, rectype_uuid);
                        p_rs = p_stmt.executeQuery();
                        while (p_rs.next()) {
                            String parser_col_name = p_rs.getString("NAME");
                            String field_num = p_rs.getString("FIELD_NUM");
                            String default_value = p_rs.getString("DEFAULT_VALUE");
                            String d_type = p_rs.getString("DATA_TYPE");
                            String max_length = p_rs.getString("MAX_LENGTH");

                            int dt = 0;
                            if ("character".equalsIgnoreCase(d_type)) {
                                dt = 0;
                            } else if ("number".equalsIgnoreCase(d_type)) {
                                dt = 1;
                            } else if ("bollean".equalsIgnoreCase(d_type)) {
                                dt = 2;
                            } else if ("date".equalsIgnoreCase(d_type)) {
                                dt = 4;
                            } else if ("float".equalsIgnoreCase(d_type)) {
                                dt = 3;
                            }
                            // A blank MAX_LENGTH falls back to 2000 characters.
                            int mymaxLength = 2000;
                            if(StringUtil.isValid(max_length)){
                                mymaxLength = Integer.parseInt(max_length);
                            }
                            ds.addField(parser_col_name, rectype_name, Integer.parseInt(field_num),
                                    dt, mymaxLength, default_value);
                        }
                        p_rs.close();
                    }
                    dp.setSpecification(ds);
                }
            } catch (SQLException ex) {
                ServerLogger.error("ParserEngine", ex);
                String err = ex.getMessage();
                err = err.substring(err.indexOf(":") + 1);
                err = err.trim();
                throw new ParseException(err);
            }finally{
                // Closes every result set and statement through the connection's helper, including
                // ones that were never opened and are still null.
                conn.easyClose(parser_rs);
                conn.easyClose(p_rs);
                conn.easyClose(parser_stmt);
                conn.easyClose(rectype_stmt);
                conn.easyClose(p_stmt);
                conn.easyClose(base_stmt);
            }

        }
        return parser;
    }

    /**
     * Does nothing when there is no engine.
     */
    public void clearTables(){
        if(engine!=null){
            engine.clearTables();
        }
    }

    /**
     * Appends a field to every record type of the specification. Its field number is the record's
     * current field count, so a record with 3 fields gets field 3. Delimited fields get a maximum
     * length of 500, and fixed fields get start and length of −1. Specifications of any other kind
     * are left unchanged.
     */
    public void addField(String name,int type, String defaultValue){
        Object spec = this.getSpecification();
        if(spec instanceof DelimitedSpecification){
            DelimitedSpecification dSpec = (DelimitedSpecification)this.getSpecification();
            Set<String>recNames= dSpec.getRecords().keySet();
            for(String recName:recNames) {
                dSpec.addField(name, recName, dSpec.getRecords().get(recName).getFields().size(), type, 500, defaultValue);
            }
        }else  if(spec instanceof FixedSpecification){
            FixedSpecification fSpec = (FixedSpecification)this.getSpecification();
            Set<String>recNames= fSpec.getRecords().keySet();
            for(String recName:recNames) {
                fSpec.addField(name, recName, fSpec.getRecords().get(recName).getFields().size(), type, -1, -1, defaultValue);
            }
        }
    }
    /**
     * Sets the default value of the named field in every record type. It works on the live
     * delimited or fixed specification held by the engine.
     */
    public void updateFieldDefault(String name, String defaultValue){
        Object spec = this.getSpecification();
        if(spec instanceof DelimitedSpecification){
            DelimitedSpecification dSpec = (DelimitedSpecification)this.getSpecification();
            Set<String>recNames= dSpec.getRecords().keySet();
            for(String recName:recNames) {
                dSpec.getRecords().get(recName).getField(name).setDefaultValue(defaultValue);
            }
        }else  if(spec instanceof FixedSpecification){
            FixedSpecification fSpec = (FixedSpecification)this.getSpecification();
            Set<String>recNames= fSpec.getRecords().keySet();
            for(String recName:recNames) {
                fSpec.getRecords().get(recName).getField(name).setDefaultValue(defaultValue);
            }
        }
    }

    /**
     * Unlike the constructor, this passes the UUID to whatever engine type is wrapped.
     */
    public void setLoadUUID(String loadUUID) {
        this.loadUUID = loadUUID;
        if(engine!=null){
            engine.setLoadUUID(loadUUID);
        }
    }

    /**
     * Pushes the current start record id before parsing, so setStartRecordId calls made after
     * construction apply to this run.
     */
    public void parse(InputStream is) throws TableParseException {

        if(engine!=null){
            engine.setStartRecordId(startRecordNum);
            engine.parse(is);
        }else{
            throw new TableParseException("No Engine Started");
        }
    }

    /**
     * Returns the tables the engine built, keyed by name in insertion order.
     */
    public LinkedHashMap<String,absTable> getTables() throws TableParseException {
        if(engine!=null){
            return engine.getTables();
        }else{
            throw new TableParseException("No Engine Started");
        }
    }

    public absParserEngine getEngine() {
        return engine;
    }

    /**
     * Stores the flag and passes it to the engine when one exists. setTruncate, setReplace and
     * setDrop below follow the same pattern.
     */
    public void setTrimFields(boolean trimStrings) {
        this.trimFields=trimStrings;
        if(engine!=null){
            engine.setTrimFields(trimFields);
        }
    }

    public void setTruncate(boolean truncate) {
        this.truncate = truncate;
        if(engine!=null){
            engine.setTruncate(truncate);
        }
    }

    public void setReplace(boolean replace) {
        this.replace = replace;
        if(engine!=null){
            engine.setReplace(replace);
        }
    }

    public void setDrop(boolean drop) {
        this.drop = drop;
        if(engine!=null){
            engine.setDrop(drop);
        }
    }

    /**
     * Only stored here. It reaches the engine at the next parse call.
     */
    public void setStartRecordId(long startRecordId) {
        this.startRecordNum=startRecordId;
    }

    /**
     * These delegates call the engine directly with no null check, so they need a successfully
     * built engine.
     */
    public void setConnection(DataConnection conn){
        engine.setConnection(conn);
    }

    public void setSchema(String schema){
        engine.setSchema(schema);
    }

    public void setPrefix(String prefix) {
        engine.setPrefix(prefix);
    }
    public String getPrefix() {
        return engine.getPrefix();
    }
}
