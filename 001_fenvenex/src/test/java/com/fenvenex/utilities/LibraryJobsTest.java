package com.fenvenex.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvenex.TestDb;
import com.fenvenex.exception.DbFileUtilException;
import com.fenvenex.stubs.RestTableServiceStandIn;
import com.fenvenex.utilities.crypto.KeyGen;
import com.fenvenex.utilities.crypto.PgpUtil;
import com.fenvenex.utilities.dbdata.DbDataMover;
import com.fenvenex.utilities.parser.MultiPartParser;
import com.fenvenex.utilities.parser.ParserEngine;
import com.fenvenex.utilities.parser.fbdi.FBDIColumn;
import com.fenvenex.utilities.parser.fbdi.FBDITable;
import com.fenvenex.utilities.parser.delimited.DelimitedParserEngine;
import com.fenvenex.utilities.parser.delimited.impl.DelimitedSpecification;
import com.fenvenex.utilities.parser.fbdi.FBDITableBuilder;
import com.fenvenex.utilities.parser.microsoft.ExcelSpreadsheet;
import com.fenvenex.utilities.parser.fixed.impl.FixedSpecification;
import com.fenvenex.utilities.parser.json.JsonParserEngine2;
import com.fenvenex.utilities.parser.json.JsonRow;
import com.fenvenex.utilities.parser.multipart.MultiPart;
import com.fenvenex.utilities.parser.rest.impl.RestBasicCredentials;
import com.fenvenex.utilities.parser.rest.impl.RestCallProperties;
import com.fenvenex.utilities.parser.rest.impl.RestParser;
import com.fenvenex.utilities.parser.table.PostgreSQL;
import com.fenvenex.utilities.parser.table.TableConstants;
import com.fenvenex.utilities.parser.table.TableParseException;
import com.fenvenex.utilities.parser.table.absTable;
import com.fenvenex.utilities.rdbmsdatabase.PlpgsqlCallProcedure;
import com.fenvenex.utilities.rdbmsdatabase.PlsqlParameter;
import com.fenvenex.utilities.sqlparser.SqlStatementHandler;
import com.fenvenex.utilities.sqlparser.SqlStatementProcessor;
import com.fenvenex.utilities.sqlparser.SqlStatementWhere;
import com.fenvenex.utilities.string.SecureString;
import com.fenvenex.utilities.xml.Configuration;
import com.fenvenex.utilities.xml.XmlDocumentMap;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.json.Json;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The data library's jobs, each through its own code. */
class LibraryJobsTest {

    @TempDir
    Path dir;

    @Test
    void pgpKeysEncryptDecryptAndStoredPasswords() throws Exception {
        KeyGen mine = new KeyGen();
        mine.generate("PGP", "Adapter", 2048, "nevershare");
        KeyGen theirs = new KeyGen();
        theirs.generate("PGP", "Central", 2048, "other");
        PgpUtil me = new PgpUtil("nevershare", mine.getPrivate(), mine.getShared(), mine.getPublic(), null);
        PgpUtil them = new PgpUtil("other", theirs.getPrivate(), theirs.getShared(), null, null);

        String armored = me.encryptString("secret text");
        assertTrue(armored.startsWith("-----BEGIN PGP MESSAGE"));
        assertEquals("secret text", me.decryptString(armored));

        // a file for another key: only that key's holder can read it
        String myKeyId = Long.toString(them.addPublicKey(mine.getShared(), true).getKeyID());
        File plain = dir.resolve("data.txt").toFile();
        Files.writeString(plain.toPath(), "rows");
        File sealed = them.encryptFileForTransfer(plain, myKeyId);
        assertEquals("rows", Files.readString(me.decryptFile(sealed).toPath()));
        assertThrows(Exception.class, () -> them.decryptFile(sealed));

        String stored = SecureString.encrypt("db-password");
        assertTrue(SecureString.isEncrypted(stored));
        assertNotEquals(stored, SecureString.encrypt("db-password"));
        assertEquals("db-password", SecureString.decrypt(stored));
        assertEquals("plain", SecureString.decrypt("plain"));
        assertFalse(SecureString.isEncrypted("plain"));
    }

    @Test
    void parsersKeepEveryRecordOfPlainInput() throws Exception {
        // whitespace with tabs and CR LF between tags is formatting, not the last element's value
        ParserEngine xml = new ParserEngine(TableConstants.T_XML, TableConstants.P_DATA);
        xml.parse(new ByteArrayInputStream("<order>\r\n\t<id>7</id>\r\n\t<name>Ann</name>\r\n</order>".getBytes()));
        assertEquals("7", xml.getTables().get("ORDER").getRows().get(0).get("ID"));

        // a quoted field may hold a line break
        ParserEngine csv = new ParserEngine(TableConstants.T_DELIM, TableConstants.P_DATA);
        ((DelimitedParserEngine) csv.getEngine()).setQuoteContained(true);
        csv.parse(new ByteArrayInputStream("1,\"two\nlines\"\n2,x\n".getBytes()));
        assertEquals(2, csv.getTables().get("DELIM_TABLE").getRows().size());
        // blank lines end no record, and an empty input gives none
        ParserEngine blankLines = new ParserEngine(TableConstants.T_DELIM, TableConstants.P_DATA);
        blankLines.parse(new ByteArrayInputStream("\n1,a\n\n2,b\n".getBytes()));
        assertEquals(2, blankLines.getTables().get("DELIM_TABLE").getRows().size());
        ParserEngine emptyCsv = new ParserEngine(TableConstants.T_DELIM, TableConstants.P_DATA);
        emptyCsv.parse(new ByteArrayInputStream(new byte[0]));
        assertTrue(emptyCsv.getTables().isEmpty());

        // a blank line and the final newline end no record
        FixedSpecification spec = new FixedSpecification("orders");
        spec.addRecord("DTL", "REC", "DTL");
        spec.addField("REC", "DTL", 1, 0, 0, 3, null);
        spec.addField("ITEM", "DTL", 2, 0, 3, 6, null);
        ParserEngine fixed = new ParserEngine(TableConstants.T_FIXED, TableConstants.P_DATA);
        fixed.setSpecification(spec);
        fixed.parse(new ByteArrayInputStream("DTLWIDGET\n\nDTLGADGET\n".getBytes()));
        assertEquals(2, fixed.getTables().get("ORDERS_DTL").getRows().size());
        // a stored record with no value and no value field takes the lines no other record takes
        spec.addRecord("ANY", null, null);
        spec.addField("TEXT", "ANY", 1, 0, 0, 4, null);
        ParserEngine catchAll = new ParserEngine(TableConstants.T_FIXED, TableConstants.P_DATA);
        catchAll.setSpecification(spec);
        catchAll.parse(new ByteArrayInputStream("DTLWIDGET\nNOTE\n".getBytes()));
        assertEquals("NOTE", catchAll.getTables().get("ORDERS_ANY").getRows().get(0).get("TEXT"));

        // each table clause has its own column list, and a comment line is no column
        ParserEngine ctl = new ParserEngine(TableConstants.T_SQLLOADER, TableConstants.P_DATA);
        ctl.parse(new ByteArrayInputStream("INTO TABLE a\n(\n  x,\n  -- the y column\n  y\n)\nINTO TABLE b\n(\n  z\n)\n".getBytes()));
        assertEquals("[A, B]", ctl.getTables().keySet().toString());
        assertEquals("[RI_LOAD_NUM, RI_RECORD_ID, X, Y]", ctl.getTables().get("A").getColumns().keySet().toString());

        // the same parser reads a second reply from its start
        String multipart = "------=_Part_1\r\nContent-ID: <a>\r\n\r\none\r\n------=_Part_1--\r\n";
        MultiPartParser parts = new MultiPartParser();
        parts.parse(multipart.getBytes(StandardCharsets.UTF_8));
        parts.parse(multipart.getBytes(StandardCharsets.UTF_8));
        assertEquals(1, parts.getParts().size());
    }

    @Test
    void tableRowsAsCsvAndJson() throws Exception {
        ParserEngine csv = new ParserEngine(TableConstants.T_DELIM, TableConstants.P_DATA);
        csv.parse(new ByteArrayInputStream("7,say \"hi\" in C:\\temp\n".getBytes()));
        absTable table = csv.getTables().get("DELIM_TABLE");
        assertEquals("\"RI_LOAD_NUM\",\"RI_RECORD_ID\",\"COL_1\",\"COL_2\"", table.printString(true).split("\n")[0]);
        assertEquals("say \"hi\" in C:\\temp", Json.createReader(new StringReader(table.getRows().get(0).toJson())).readObject().getString("2"));
        table.setRows(table.getRows());
        assertEquals(1, table.getRows().size());

        ParserEngine json = new ParserEngine(TableConstants.T_JSON, TableConstants.P_DATA);
        json.parse(new ByteArrayInputStream("{\"note\":\"say \\\"hi\\\"\"}".getBytes()));
        JsonRow row = (JsonRow) json.getTables().get("top").getRows().get(0);
        assertEquals("say \"hi\"", Json.createReader(new StringReader(row.toJsonString())).readObject().getString("note"));
    }

    @Test
    void jsonXmlAndDelimitedParsers() throws Exception {
        ParserEngine json = new ParserEngine(TableConstants.T_JSON, TableConstants.P_DATA);
        json.parse(new ByteArrayInputStream("{\"name\":\"a\",\"items\":[{\"id\":\"1\"},{\"id\":\"2\"}]}".getBytes()));
        assertEquals("a", json.getTables().get("top").getRows().get(0).get("name"));
        assertEquals(2, json.getTables().get("items").getRows().size());
        // the values of arrays in an array are rows of the outer array's table
        ParserEngine nested = new ParserEngine(TableConstants.T_JSON, TableConstants.P_DATA);
        nested.parse(new ByteArrayInputStream("{\"m\":[[1,2],[3]]}".getBytes()));
        assertEquals(3, nested.getTables().get("m").getRows().size());
        // the older engine links each nested row to the stored id of its own parent row
        JsonParserEngine2 older = new JsonParserEngine2("[{\"items\":[{\"id\":\"1\",\"tags\":[{\"t\":\"a\"}]}]},"
                + "{\"items\":[{\"id\":\"2\",\"tags\":[{\"t\":\"b\"}]}]}]");
        assertEquals("2", older.getTables().get("items").getRows().get(1).get("id"));
        assertEquals("b", older.getTables().get("items_tags").getRows().get(1).get("t"));
        assertEquals(older.getTables().get("items").getRows().get(1).get("RI_RECORD_ID"),
                older.getTables().get("items_tags").getRows().get(1).get("RI_PARENT_ID"));

        // repeated child elements each keep their own values, and the parent keeps only its own
        ParserEngine xml = new ParserEngine(TableConstants.T_XML, TableConstants.P_DATA);
        xml.parse(new ByteArrayInputStream("<order><id>7</id><line><sku>A</sku></line><line><sku>B</sku></line></order>".getBytes()));
        absTable lines = xml.getTables().get("line");
        assertEquals("A", lines.getRows().get(0).get("SKU"));
        assertEquals("B", lines.getRows().get(1).get("SKU"));
        assertEquals("7", lines.getRows().get(1).get("ID"));
        assertNull(xml.getTables().get("ORDER").getRows().get(0).get("SKU"));

        ParserEngine csv = new ParserEngine(TableConstants.T_DELIM, TableConstants.P_DATA);
        csv.parse(new ByteArrayInputStream("id,name\n1,one\n2,two\n".getBytes()));
        absTable table = csv.getTables().values().iterator().next();
        assertEquals(3, table.getRows().size());
        assertEquals("two", table.getRows().get(2).get("2"));
        // a record with no value and no value field takes every row no other record takes
        DelimitedSpecification delimSpec = new DelimitedSpecification("orders");
        delimSpec.addRecord("HDR", "REC", "HDR");
        delimSpec.addField("REC", "HDR", 1, 0, 2000, null);
        delimSpec.addField("DAY", "HDR", 2, 0, 2000, null);
        delimSpec.addRecord("DTL", null, null);
        delimSpec.addField("ITEM", "DTL", 1, 0, 2000, null);
        delimSpec.addField("QTY", "DTL", 2, 0, 2000, null);
        ParserEngine specCsv = new ParserEngine(TableConstants.T_DELIM, TableConstants.P_DATA);
        specCsv.setSpecification(delimSpec);
        specCsv.parse(new ByteArrayInputStream("HDR,20240102\nWIDGET,12\n".getBytes()));
        assertEquals("20240102", specCsv.getTables().get("ORDERS_HDR").getRows().get(0).get("DAY"));
        assertEquals("WIDGET", specCsv.getTables().get("ORDERS_DTL").getRows().get(0).get("ITEM"));

        // a .ctl column whose SQL string is a TO_DATE takes its date format from it
        ParserEngine ctl = new ParserEngine(TableConstants.T_SQLLOADER, TableConstants.P_DATA);
        ctl.parse(new ByteArrayInputStream("INTO TABLE emp\n(\n  id,\n  hired \"TO_DATE(:hired, 'YYYY/MM/DD')\"\n)\n".getBytes()));
        assertEquals("YYYY/MM/DD", ctl.getTables().get("EMP").getColumn("HIRED").getDateformat());
        assertTrue(ctl.getTables().get("EMP").preparedInsert(1, null, null).contains("to_date(?, 'YYYY/MM/DD')"));
    }

    @Test
    void parsersLoadTheDatabaseAndReportRefusedRows() throws Exception {
        // the engines load rows into Oracle only; HSQLDB with Oracle syntax stands in for it
        DataConnection hsql = dbConnectFactory.getConnect("hsql", dir.resolve("load").toString(), "", "", "SA", "", "test");
        hsql.numerictype = 1;
        try (Statement st = hsql.createStatement()) {
            st.execute("SET DATABASE SQL SYNTAX ORA TRUE");
            // read-only views already hold the names some record tables would take
            st.execute("CREATE VIEW SHIPMENT AS SELECT 1 AS N FROM (VALUES(0))");
            st.execute("CREATE VIEW ORDERS_DTL AS SELECT 1 AS N FROM (VALUES(0))");
            st.execute("CREATE VIEW LINES AS SELECT 1 AS N FROM (VALUES(0))");
        }
        ParserEngine xml = new ParserEngine(TableConstants.T_XML, TableConstants.P_LOADDB, hsql);
        assertThrows(TableParseException.class,
                () -> xml.parse(new ByteArrayInputStream("<invoice><num>1</num><shipment><no>9</no></shipment></invoice>".getBytes())));

        FixedSpecification spec = new FixedSpecification("orders");
        spec.addRecord("HDR", "REC", "HDR");
        spec.addField("REC", "HDR", 1, 0, 0, 3, null);
        spec.addRecord("DTL", "REC", "DTL");
        spec.addField("REC", "DTL", 1, 0, 0, 3, null);
        spec.addField("ITEM", "DTL", 2, 0, 3, 6, null);
        ParserEngine fixed = new ParserEngine(TableConstants.T_FIXED, TableConstants.P_LOADDB, hsql);
        fixed.setSpecification(spec);
        assertThrows(IllegalStateException.class, () -> fixed.parse(new ByteArrayInputStream("HDR\nDTLWIDGET\n".getBytes())));
        JsonParserEngine2 json = new JsonParserEngine2(TableConstants.P_LOADDB);
        json.setConnection(hsql);
        assertThrows(IllegalStateException.class, () -> json.parse(new ByteArrayInputStream("{\"name\":\"a\",\"lines\":[{\"id\":\"1\"}]}".getBytes())));
        ParserEngine jsonLoad = new ParserEngine(TableConstants.T_JSON, TableConstants.P_LOADDB, hsql);
        assertThrows(IllegalStateException.class, () -> jsonLoad.parse(new ByteArrayInputStream("[{\"sku\":\"c\",\"lines\":[{\"id\":\"3\"}]}]".getBytes())));

        // the rows the database took are kept
        try (Statement st = hsql.createStatement();
                ResultSet invoice = st.executeQuery("SELECT NUM FROM INVOICE")) {
            assertTrue(invoice.next());
            assertEquals("1", invoice.getString(1));
        }
        try (Statement st = hsql.createStatement();
                ResultSet header = st.executeQuery("SELECT REC FROM ORDERS_HDR")) {
            assertTrue(header.next());
            assertEquals("HDR", header.getString(1));
        }
        try (Statement st = hsql.createStatement();
                ResultSet top = st.executeQuery("SELECT NAME FROM TOP")) {
            assertTrue(top.next());
            assertEquals("a", top.getString(1));
        }

        // a nested row's parent column holds the record id of its own parent row
        ParserEngine nested = new ParserEngine(TableConstants.T_XML, TableConstants.P_LOADDB, hsql);
        nested.parse(new ByteArrayInputStream(("<bills><bill><num>1</num><entry><sku>A</sku></entry></bill>"
                + "<bill><num>2</num><entry><sku>B</sku></entry></bill></bills>").getBytes()));
        try (Statement st = hsql.createStatement();
                ResultSet parent = st.executeQuery("SELECT b.NUM FROM ENTRY e JOIN BILL b ON e.PC_BILL = b.RI_RECORD_ID WHERE e.SKU = 'B'")) {
            assertTrue(parent.next());
            assertEquals("2", parent.getString(1));
            assertFalse(parent.next());
        }
        hsql.easyClose();
    }

    @Test
    void fixedWidthParserFromStoredSpecification() throws Exception {
        DataConnection hsql = dbConnectFactory.getConnect("hsql", dir.resolve("spec").toString(), "", "", "SA", "", "test");
        try (Statement st = hsql.createStatement()) {
            st.execute("CREATE TABLE STFW_PARSER (UUID VARCHAR(36), TYPE VARCHAR(20), CLEAN_BLANK_LINES VARCHAR(1), CLEAN_QUOTES VARCHAR(1), "
                    + "SKIP_HEADER VARCHAR(1), REC_END_TYPE VARCHAR(20), FILE_TYPE VARCHAR(20))");
            st.execute("CREATE TABLE STFW_PARSER_RECTYPE (UUID VARCHAR(36), PARSER_UUID VARCHAR(36), NAME VARCHAR(30), TYPE_FIELD VARCHAR(30), \"VALUE\" VARCHAR(30))");
            st.execute("CREATE TABLE STFW_PARSER_COL (RECTYPE_UUID VARCHAR(36), NAME VARCHAR(30), FIELD_NUM INTEGER, DEFAULT_VALUE VARCHAR(30), "
                    + "DATA_TYPE VARCHAR(20), XX_START INTEGER, STOP INTEGER, LENGTH INTEGER)");
            st.execute("INSERT INTO STFW_PARSER VALUES ('p1', 'FIXED', 'N', 'N', 'N', 'newline', 'ascii')");
            st.execute("INSERT INTO STFW_PARSER_RECTYPE VALUES ('h', 'p1', 'HDR', 'REC', 'HDR'), ('d', 'p1', 'DTL', 'REC', 'DTL'), ('t', 'p1', 'TRL', 'REC', 'TRL')");
            // positions are stored one-based; a missing length comes from XX_START..STOP
            st.execute("INSERT INTO STFW_PARSER_COL VALUES ('h', 'REC', 1, NULL, 'character', 1, NULL, 3), ('h', 'DAY', 2, NULL, 'date', 4, 11, NULL), "
                    + "('d', 'REC', 1, NULL, 'character', 1, NULL, 3), ('d', 'ITEM', 2, NULL, 'character', 4, 9, NULL), ('d', 'QTY', 3, '0', 'number', 10, 12, NULL), "
                    + "('t', 'REC', 1, NULL, 'character', 1, 3, NULL)");
        }
        ParserEngine parser = ParserEngine.loadInstance("p1", hsql, "orders", 1);
        parser.setTrimFields(true);
        parser.parse(new ByteArrayInputStream("HDR20240102\nDTLWIDGET 12\nDTLGADGET  3\nTRL\n".getBytes()));
        // a one-field record (TRL) ends its line like the others
        assertEquals("[ORDERS_HDR, ORDERS_DTL, ORDERS_TRL]", parser.getTables().keySet().toString());
        assertEquals("20240102", parser.getTables().get("ORDERS_HDR").getRows().get(0).get("DAY"));
        absTable lines = parser.getTables().get("ORDERS_DTL");
        assertEquals(2, lines.getRows().size());
        assertEquals("GADGET", lines.getRows().get(1).get("ITEM"));
        assertEquals("3", lines.getRows().get(1).get("QTY"));
        hsql.easyClose();
    }

    @Test
    void xmlDocumentToTables() throws Exception {
        String xml = "<invoices><invoice><num>1</num><born type=\"date\">2020-01-02</born><item><sku>A</sku></item><item><sku>B</sku></item>"
                + "</invoice><invoice><num>2</num></invoice></invoices>";
        XmlDocumentMap map = xmlMap(xml);
        DataConnection hsql = dbConnectFactory.getConnect("hsql", dir.resolve("xml").toString(), "", "", "SA", "", "test");
        hsql.setAutoCommit(false);
        // the first argument names the dialect: "hsql" or "oracle"
        map.createTables("hsql", hsql, "", "", false, false, true);
        map.loadData("hsql", "L1", xmlReader(xml), hsql, null);
        hsql.commit();
        assertEquals("{INVOICE=Table [INVOICE] loaded 2 records, ITEM=Table [ITEM] loaded 2 records}", map.getLoadRecords().toString());
        try (Statement st = hsql.createStatement();
                ResultSet rs = st.executeQuery("SELECT i.NUM, i.BORN, t.SKU FROM INVOICE i JOIN ITEM t ON t.PARENT_ID = CAST(i.RECORD_ID AS VARCHAR(20)) "
                        + "WHERE t.LOAD_ID = 'L1' ORDER BY t.SKU")) {
            assertTrue(rs.next());
            assertEquals("1", rs.getString(1));
            assertEquals(java.sql.Date.valueOf("2020-01-02"), rs.getDate(2));
            assertEquals("A", rs.getString(3));
            assertTrue(rs.next());
            assertEquals("B", rs.getString(3));
            assertFalse(rs.next());
        }

        hsql.easyClose();
    }

    private static XMLEventReader xmlReader(String xml) throws Exception {
        return XMLInputFactory.newInstance().createXMLEventReader(new StringReader(xml));
    }

    /** The map of a document's structure, read from its root element. */
    private static XmlDocumentMap xmlMap(String xml) throws Exception {
        XMLEventReader reader = xmlReader(xml);
        reader.nextEvent();
        return new XmlDocumentMap(reader, reader.nextEvent());
    }

    @Test
    void sqlStatementHandlerCollectsTablesColumnsAndWhere() throws Exception {
        SqlStatementHandler handler = new SqlStatementHandler("select a.id, name from t1 a, t2 where a.id = 5 and name = 'x'");
        assertEquals("SELECT a.id, name FROM t1 a, t2 WHERE a.id = 5 AND name = 'x'", handler.parse());
        assertTrue(handler.hasTable("T2"));
        assertEquals("id", handler.getColName(1));
        assertTrue(handler.hasCol("NAME"));
        SqlStatementWhere last = handler.popWhereStack();
        assertEquals("RIGHTCOMPARE", last.getType());
        assertEquals("x", last.getRightcompare());
        assertEquals("=", handler.popWhereStack().getOp());

        SqlStatementHandler star = new SqlStatementHandler("select * from t3");
        star.parse();
        assertTrue(star.isFullRecord());
        assertThrows(Exception.class, () -> new SqlStatementHandler("select from where").parse());
    }

    @Test
    void xmlConfigurationAndSoapFault() throws Exception {
        Configuration root = Configuration.load("<?xml version=\"1.0\"?><pkg><row>\n5\n</row><t><n>a</n></t><t><n>b</n></t></pkg>");
        assertEquals(5, root.getChild("ROW").getValueAsInteger());
        assertEquals(2, root.getChildren("t").length);
        assertFalse(root.hasChild("missing"));
        assertTrue(root.getXML().getFormattedString(2).contains("<n>"));

        String envelope = "<env:Envelope xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\"><env:Body><env:Fault>"
                + "<faultcode>env:Server</faultcode><detail><ServiceErrorMessage><code>E-42</code>"
                + "<message>failed &lt;MESSAGE&gt;&lt;text&gt;Bad input&lt;/text&gt;&lt;/MESSAGE&gt;</message>"
                + "<severity>SEVERE</severity></ServiceErrorMessage></detail></env:Fault></env:Body></env:Envelope>";
        MultiPartParser parser = new MultiPartParser();
        parser.parse(envelope.getBytes(StandardCharsets.UTF_8));
        assertEquals("Fault", parser.getResponseConfig().getChild("body").getChild("fault").getName());

        String multipart = "------=_Part_7\r\nContent-Type: application/xop+xml\r\nContent-Transfer-Encoding: 8bit\r\n"
                + "Content-ID: <root>\r\n\r\n<result>ok</result>\r\n------=_Part_7\r\nContent-Type: application/octet-stream\r\n"
                + "Content-Transfer-Encoding: binary\r\nContent-ID: <file1>\r\n\r\nline one\r\nline two\r\n------=_Part_7--\r\n";
        MultiPartParser parts = new MultiPartParser();
        parts.parse(multipart.getBytes(StandardCharsets.UTF_8));
        assertEquals(2, parts.getParts().size());
        assertEquals("application/xop+xml", parts.getPart("<root>").getContentType());
        // the line break before the next divider belongs to the divider
        assertEquals("line one\r\nline two", new String(parts.getPart("<file1>").getContents(), StandardCharsets.UTF_8));

        MultiPart part = new MultiPart();
        part.setContentType("xml");
        part.setContents(envelope.getBytes(StandardCharsets.UTF_8));
        assertTrue(part.checkFault());
        assertEquals("E-42", part.e_faultCode);
        assertEquals("Bad input", part.e_faultMessage);
        assertEquals("SEVERE", part.e_faultSeverity);
    }

    @Test
    void extractFromHsqldbAndLoadOnlyWhereSupported() throws Exception {
        DataConnection hsql = dbConnectFactory.getConnect("hsql", dir.resolve("db").toString(), "", "", "SA", "", "test");
        try (Statement st = hsql.createStatement()) {
            st.execute("CREATE TABLE src (id INTEGER, name VARCHAR(20), born DATE)");
            st.execute("INSERT INTO src VALUES (1, 'one', DATE '2020-01-02'), (2, NULL, NULL)");
        }
        DbDataMover mover = new DbDataMover();
        File extract = mover.extractQueryToFile(hsql, "SELECT id, name, born FROM src ORDER BY id", "t1", dir.toFile());
        assertEquals(2, mover.lastRowCount);
        assertEquals(3, mover.lastColumnCount);
        DbFileUtilException refused = assertThrows(DbFileUtilException.class,
                () -> new DbDataMover().loadFileToTable(null, hsql, "load", "dst", extract, false, true, null));
        assertTrue(refused.getMessage().contains("not supported"));
        hsql.easyClose();
    }

    @Test
    void postgresFunctionCall() throws Exception {
        try (Connection c = TestDb.postgres(); Statement st = c.createStatement()) {
            st.execute("CREATE TABLE IF NOT EXISTS dbms_log (procedure TEXT, line_num SERIAL, logline TEXT)");
            st.execute("CREATE OR REPLACE FUNCTION fx_add(a INTEGER, b INTEGER) RETURNS INTEGER AS $$ BEGIN "
                    + "INSERT INTO dbms_log (procedure, logline) VALUES (current_setting('local.userid'), 'adding'); "
                    + "RETURN a + b; END; $$ LANGUAGE plpgsql");
            LinkedHashMap<String, PlsqlParameter> params = new LinkedHashMap<>();
            params.put("result", new PlsqlParameter("result", 0, "OUT", "integer"));
            PlsqlParameter a = new PlsqlParameter("a", 1, "IN", "integer");
            a.setValue("2");
            params.put("a", a);
            PlsqlParameter b = new PlsqlParameter("b", 2, "IN", "integer");
            b.setValue("40");
            params.put("b", b);
            PlpgsqlCallProcedure call = new PlpgsqlCallProcedure("fx_add", true, params, "job-1");
            call.go(c);
            assertEquals("42", params.get("result").getResponseValue().get(0));
            assertEquals("adding\n", call.calllogs.get(0));
        }
    }

    @Test
    void sqlOverRest() throws Exception {
        RestTableServiceStandIn service = new RestTableServiceStandIn(dir.toFile(), "rest-user", "rest-pw");
        SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(service.clientContext().getSocketFactory());
        try {
            service.put("employees", Map.of("id", "1", "name", "Ann", "dept", "A"));
            service.put("employees", Map.of("id", "2", "name", "Bob", "dept", "B"));
            RestBasicCredentials credentials = new RestBasicCredentials(0, "rest-user", "rest-pw");
            String url = service.baseUrl();

            absTable all = new SqlStatementProcessor().runStatement("select id, name from REST_employees", url, credentials);
            assertEquals(2, all.getRows().size());
            assertNull(all.getRows().get(0).get("dept"));
            absTable dept = new SqlStatementProcessor().runStatement("select id, name from REST_employees where dept = 'B'", url, credentials);
            assertEquals(1, dept.getRows().size());
            assertEquals("Bob", dept.getRows().get(0).get("name"));

            new SqlStatementProcessor().runStatement("insert into REST_employees (id, name, dept) values ('3', 'Cy', 'C')", url, credentials);
            new SqlStatementProcessor().runStatement("update REST_employees set name = 'Bo' where id = '2'", url, credentials);
            new SqlStatementProcessor().runStatement("delete from REST_employees where id = '1'", url, credentials);
            assertEquals("[2, 3]", service.tables.get("employees").keySet().toString());
            assertEquals("Bo", service.tables.get("employees").get("2").get("name"));
            absTable missing = new SqlStatementProcessor().runStatement("delete from REST_employees where id = '9'", url, credentials);
            assertTrue(String.valueOf(missing.getRows().get(0).get("Message")).contains("no such row"));

            // two filters joined by AND, an aliased table, a numeric IN list, two columns set by a numeric key
            absTable both = new SqlStatementProcessor().runStatement("select id, name from REST_employees where dept = 'C' and name = 'Cy'", url, credentials);
            assertEquals(1, both.getRows().size());
            assertEquals("3", both.getRows().get(0).get("id"));
            absTable aliased = new SqlStatementProcessor().runStatement("select e.id, e.name from REST_employees e", url, credentials);
            assertEquals(2, aliased.getRows().size());
            assertNull(aliased.getRows().get(0).get("dept"));
            assertEquals(2, new SqlStatementProcessor().runStatement("select id from REST_employees where id in (2, 3)", url, credentials).getRows().size());
            new SqlStatementProcessor().runStatement("update REST_employees set name = 'Bee', dept = 'C' where id = 2", url, credentials);
            assertEquals(Map.of("id", "2", "name", "Bee", "dept", "C"), service.tables.get("employees").get("2"));

            // user name and password given separately make the same Basic credentials
            assertEquals(2, new RestParser(new URL(url + "/employees"), "rest-user", "rest-pw")
                    .makeCall("GET", new RestCallProperties()).getTables().get("items").getRows().size());
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(before);
            service.stop();
        }
    }

    @Test
    void fbdiTemplateToTablesAndLoad() throws Exception {
        XSSFWorkbook workbook = new XSSFWorkbook();
        workbook.createSheet("Instructions and CSV Generation").createRow(0).createCell(0).setCellValue("Read me");
        XSSFSheet sheet = workbook.createSheet("PO_HEADERS_INTERFACE");
        sheet.createRow(0).createCell(0).setCellValue("Purchase order headers");
        Row header = sheet.createRow(3);
        String[][] columns = { { "*Interface Header Key", "VARCHAR2(50 CHAR)" }, { "Action", "VARCHAR2(25 CHAR)" },
                { "Creation Date", "Date\nFormat YYYY/MM/DD" }, { "Amount", "Number" } };
        Drawing<?> drawing = sheet.createDrawingPatriarch();
        for (int i = 0; i < columns.length; i++) {
            Cell cell = header.createCell(i);
            cell.setCellValue(columns[i][0]);
            Comment comment = drawing.createCellComment(workbook.getCreationHelper().createClientAnchor());
            comment.setString(workbook.getCreationHelper().createRichTextString(columns[i][1]));
            cell.setCellComment(comment);
        }
        Row data = sheet.createRow(4);
        data.createCell(0).setCellValue("K1");
        data.createCell(1).setCellValue("ORIGINAL");
        data.createCell(2).setCellValue("2024-01-02");
        data.createCell(3).setCellValue(12);
        File file = dir.resolve("PoImportTemplate.xlsm").toFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            workbook.write(out);
        }

        FBDITableBuilder builder = new FBDITableBuilder(file, 3, "XX_", "fin$/purchasing$/import$", "ImportPurchaseOrders", "POIMPORT");
        assertEquals(1, builder.getTables().size());
        String create = builder.getTables().get(0).getTableCreate();
        assertTrue(create.contains("INTERFACE_HEADER_KEY") && create.contains("<<date>>") && create.contains("<<number>>"), create);
        FBDITableBuilder reloaded = new FBDITableBuilder(builder.getBuildPackage());
        assertEquals("XX_PO_HEADERS_INTERFACE", reloaded.getTables().get(0).getTableName());
        assertEquals(create, reloaded.getTables().get(0).getTableCreate());

        DataConnection hsql = dbConnectFactory.getConnect("hsql", dir.resolve("fbdi").toString(), "", "", "SA", "", "test");
        assertEquals("[XX_PO_HEADERS_INTERFACE]", builder.buildTables(hsql, true).toString());
        FBDITable table = builder.getTables().get(0);
        table.setUseControl(true);
        assertEquals(1, table.loadTableData(workbook, 4, file.getName(), "L1", hsql));
        try (Statement st = hsql.createStatement();
                ResultSet rs = st.executeQuery("SELECT X_LOAD_ID, INTERFACE_HEADER_KEY, CREATION_DATE, AMOUNT FROM XX_PO_HEADERS_INTERFACE")) {
            assertTrue(rs.next());
            assertEquals("L1", rs.getString(1));
            assertEquals("K1", rs.getString(2));
            assertEquals("2024-01-02", rs.getString(3));
            assertEquals(12, rs.getInt(4));
        }
        // a row the database refuses fails the load instead of being counted as loaded
        data.getCell(1).setCellValue("x".repeat(2001));
        File tooLongFile = Files.createDirectories(dir.resolve("too-long")).resolve("PoImportTemplate.xlsm").toFile();
        try (FileOutputStream out = new FileOutputStream(tooLongFile)) {
            workbook.write(out);
        }
        FBDITable tooLong = new FBDITableBuilder(tooLongFile, 3, "XX_", "fin$/purchasing$/import$", "ImportPurchaseOrders", "POIMPORT").getTables().get(0);
        tooLong.setUseControl(true);
        assertThrows(SQLException.class, () -> tooLong.loadTableData(workbook, 4, tooLongFile.getName(), "L2", hsql));
        hsql.easyClose();

        // a per-column correction applies to the column its cell names
        Cell relation = sheet.createRow(9).createCell(0);
        relation.setCellValue("*Business Relationship");
        assertFalse(new FBDIColumn("POS_SUPPLIERS_INT", relation.getRow(), 0, relation).isRequiredFlag());

        // the person language and role responsibility sheets get their own UCM file names
        XSSFWorkbook customers = new XSSFWorkbook();
        for (String name : new String[] { "HZ_IMP_PERSONLANG", "HZ_IMP_ROLERESP" }) {
            XSSFSheet s = customers.createSheet(name);
            s.createRow(0).createCell(0).setCellValue(name);
            s.createRow(3).createCell(0).setCellValue("*Batch Identifier");
        }
        File customerFile = dir.resolve("CustomerImportTemplate.xlsm").toFile();
        try (FileOutputStream out = new FileOutputStream(customerFile)) {
            customers.write(out);
        }
        FBDITableBuilder customerTables = new FBDITableBuilder(customerFile, 3, "XX_", "fin$/receivables$/import$", "ImportCustomers", "HZIMPORT");
        assertEquals("HzImpPersonLang.csv", customerTables.getTables().get(0).getUcmFileName());
        assertEquals("HzImpRoleResp.csv", customerTables.getTables().get(1).getUcmFileName());

        // reading the sheets again leaves no handle open on the file, nor does reading the template
        File sheetsFile = Files.copy(customerFile.toPath(), dir.resolve("Customers.xlsx")).toFile();
        ExcelSpreadsheet spreadsheet = new ExcelSpreadsheet(sheetsFile);
        spreadsheet.getSheets();
        assertEquals("HZ_IMP_ROLERESP", spreadsheet.getSheet("hz_imp_roleresp").getSheetName());
        int open = 0;
        for (File fd : new File("/proc/self/fd").listFiles()) {
            if (fd.exists() && (fd.getCanonicalFile().equals(sheetsFile.getCanonicalFile())
                    || fd.getCanonicalFile().equals(customerFile.getCanonicalFile()))) {
                open++;
            }
        }
        assertEquals(0, open);
    }

    @Test
    void parsedRowsLoadIntoPostgresAndTableCreateText() throws Exception {
        DataConnection pg = new DataConnection(TestDb.postgres(), "test");
        try (Statement st = pg.createStatement()) {
            st.execute("DROP TABLE IF EXISTS xt_delim_table");
            st.execute("DROP TABLE IF EXISTS xt_create_text");
            st.execute("CREATE TABLE xt_create_text (id numeric NOT NULL, name varchar(20), born date)");
        }
        // a delimited file loads into a PostgreSQL table
        ParserEngine csv = new ParserEngine(TableConstants.T_DELIM, TableConstants.P_LOADDB, pg);
        csv.setPrefix("xt_");
        csv.parse(new ByteArrayInputStream("1,a\n2,b\n".getBytes()));
        try (Statement st = pg.createStatement(); ResultSet rs = st.executeQuery("SELECT count(*) FROM xt_delim_table")) {
            assertTrue(rs.next());
            assertEquals(2, rs.getInt(1));
        }

        // the CREATE TABLE text of a PostgreSQL table comes from its own catalog
        assertEquals("CREATE TABLE XT_CREATE_TEXT ("
                + "    ID                                  <<NUMBER>> NOT NULL"
                + "  , NAME                                <<VARCHAR>>(20)"
                + "  , BORN                                <<DATE>>)",
                new PostgreSQL(null).getTableCreate(pg, null, "xt_create_text"));
        assertEquals("INSERT INTO XT_CREATE_TEXT VALUES (  ?    // ID, ?    // NAME, ?    // BORN)",
                new PostgreSQL(null).getTableInsert(pg, null, "xt_create_text"));
        try (Statement st = pg.createStatement()) {
            st.execute("DROP TABLE xt_delim_table");
            st.execute("DROP TABLE xt_create_text");
        }
        pg.easyClose();
    }

    @Test
    void zipFolderAndReplaceInFile() throws Exception {
        File root = dir.resolve("root").toFile();
        new File(root, "sub").mkdirs();
        Files.writeString(root.toPath().resolve("a.txt"), "one\ntwo\n");
        Files.writeString(root.toPath().resolve("sub/b.txt"), "b");
        try (ZipFile zip = new ZipFile(FileUtils.zipDirectory(root, true, "root.zip"))) {
            assertEquals("[root/a.txt, root/sub/b.txt]", zip.stream().map(ZipEntry::getName).sorted().toList().toString());
        }
        // the zip unpacks again, its folders made though it holds no entries for them
        Path unzip = Files.createDirectories(dir.resolve("unzip"));
        File copy = Files.copy(FileUtils.createTempFile("root.zip").toPath(), unzip.resolve("root.zip")).toFile();
        assertEquals(2, FileUtils.unZipFile(copy).size());
        assertEquals("b", Files.readString(unzip.resolve("root/sub/b.txt")));
        assertEquals("one\n2\n", Files.readString(FileUtils.replaceString(new File(root, "a.txt"), "two", "2").toPath()));
    }

    @Test
    void fileJobsKeepTheirText() throws Exception {
        // a gzip response body comes out as its bytes, line breaks and accents kept
        String text = "Zoë,Ærø\r\nnaïve,café\n";
        File gz = dir.resolve("body.gz").toFile();
        try (java.util.zip.GZIPOutputStream out = new java.util.zip.GZIPOutputStream(new FileOutputStream(gz))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(text, Files.readString(FileUtils.unGzipFile(gz).toPath()));

        // cleaning a file keeps its accented text and line breaks, and turns a control byte into a space
        File clean = dir.resolve("clean.txt").toFile();
        Files.writeString(clean.toPath(), "Zoë\u0001café <> 1\n\tnaïve\n");
        assertEquals("Zoë café != 1\n\tnaïve\n", Files.readString(FileUtils.removeNonPrintables(clean).toPath()));
        int bufferCap = FileUtils.MAX_ZIP_BUFFER;
        FileUtils.MAX_ZIP_BUFFER = 5; // the file is read 5 bytes at a time, cutting characters
        try {
            Files.writeString(clean.toPath(), "Zoë café naïve € 𝄞\n");
            assertEquals("Zoë café naïve € 𝄞\n", Files.readString(FileUtils.removeNonPrintables(clean).toPath()));
        } finally {
            FileUtils.MAX_ZIP_BUFFER = bufferCap;
        }

        // the content between markers is what follows the start, up to the end that comes after it
        File marked = dir.resolve("marked.txt").toFile();
        Files.writeString(marked.toPath(), "head END x BEGIN body END tail\n");
        assertEquals(" body ", Files.readString(FileUtils.contentBetween("BEGIN", "END", marked).toPath()));
        Files.writeString(marked.toPath(), "head END\nx BEGIN body\nline two\nlast END tail\n");
        assertEquals(" body\nline two\nlast ", Files.readString(FileUtils.contentBetween("BEGIN", "END", marked).toPath()));
    }

    @Test
    void postgresCallRepeatsSingleValuesWithBigintAndText() throws Exception {
        try (Connection c = TestDb.postgres(); Statement st = c.createStatement()) {
            st.execute("CREATE TABLE IF NOT EXISTS dbms_log (procedure TEXT, line_num SERIAL, logline TEXT)");
            st.execute("CREATE OR REPLACE FUNCTION fx_tag(n BIGINT, t TEXT) RETURNS TEXT AS $$ BEGIN RETURN t || n; END; $$ LANGUAGE plpgsql");
            LinkedHashMap<String, PlsqlParameter> params = new LinkedHashMap<>();
            params.put("result", new PlsqlParameter("result", 0, "OUT", "text"));
            PlsqlParameter n = new PlsqlParameter("n", 1, "IN", "bigint");
            n.setValue(new java.util.ArrayList<>(java.util.List.of("5000000000", "7")));
            params.put("n", n);
            PlsqlParameter t = new PlsqlParameter("t", 2, "IN", "text");
            t.setValue("no");
            params.put("t", t);
            new PlpgsqlCallProcedure("fx_tag", true, params, "job-2").go(c);
            assertEquals("[no5000000000, no7]", params.get("result").getResponseValue().toString());
        }
    }

    @Test
    void xmlDocumentWithCommentBeforeRecordEnd() throws Exception {
        String xml = "<invoices><invoice><num>1</num><!-- checked --></invoice></invoices>";
        XmlDocumentMap map = xmlMap(xml);
        assertEquals("<table><name>invoice</name><column><name>num</name><comment>num</comment><type>value</type>"
                + "<datatype>char</datatype></column></table>", map.getMapXml());
        DataConnection hsql = dbConnectFactory.getConnect("hsql", dir.resolve("xmlc").toString(), "", "", "SA", "", "test");
        map.createTables("hsql", hsql, "", "", false, false, true);
        map.loadData("hsql", "L1", xmlReader(xml), hsql, null);
        assertEquals("{INVOICE=Table [INVOICE] loaded 1 record}", map.getLoadRecords().toString());
        hsql.easyClose();
    }
}
