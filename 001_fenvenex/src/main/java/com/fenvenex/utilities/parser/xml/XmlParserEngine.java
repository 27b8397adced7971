package com.fenvenex.utilities.parser.xml;

import com.fenvenex.utilities.parser.table.TableConstants;
import com.fenvenex.utilities.parser.table.TableParseException;
import com.fenvenex.utilities.parser.table.absParserEngine;
import com.fenvenex.utilities.string.StringUtil;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * Streams an XML document with StAX and maps each element into tables of columns and rows;
 * parseType selects whether rows are kept, written, or both.
 */
public class XmlParserEngine extends absParserEngine
{

	private XMLEventReader parser = null;

	public XmlParserEngine(final int type) {
		super(type);
	}

	public void parse(final InputStream fis) throws TableParseException {
		try {
			final XMLInputFactory inputFactory = XMLInputFactory.newInstance();
			// Coalescing merges adjacent text into one CHARACTERS event, so each element value
			// reaches the row as a single put.
			inputFactory.setProperty("javax.xml.stream.isCoalescing", true);
			// External entities are not resolved
			inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			parser = inputFactory.createXMLEventReader(fis);
			this.parse();
		}
		catch (final XMLStreamException e) {
			throw new RuntimeException(e);
		}
	}

	private void parse() throws XMLStreamException, TableParseException {
		XmlTable mainTable = null;
		XmlRow drow = null;
		rowInsertFailed = false;
		while (parser.hasNext()) {
			final XMLEvent event = parser.nextEvent();
			switch (event.getEventType()) {
				case XMLStreamConstants.START_ELEMENT: {
					final StartElement startElement = event.asStartElement();
					// Each top-level start element begins a new table named after the element, and
					// its attributes become columns of that table.
					mainTable = new XmlTable(startElement.getName().getLocalPart(), true, startRecordId);
					final Iterator<Attribute> attributes = startElement.getAttributes();
					if (attributes != null) {
						while (attributes.hasNext()) {
							final Attribute attribute = attributes.next();
							final String attrName = attribute.getName().getLocalPart();
							final String attrValue = attribute.getValue();
							XmlColumn c = (XmlColumn) mainTable.getColumn(attrName);
							if (c == null && StringUtil.isValid(attrName)) {
								c = this.makeColumn(attrName, "", "");
								mainTable.addColumn(c);
							}
							// Types 1, 3 and 4 collect values; other parse types only build
							// columns.
							if (c != null && (parseType == TableConstants.P_DATA || parseType == TableConstants.P_LOADDB || parseType == TableConstants.P_LOADDB_NODATA)) {
								if (drow == null) {
									drow = new XmlRow();
								}
								drow.put(c.getName(), attrValue);
							}
						}
					}
					// parseTable consumes events up to the matching end element, so the outer loop
					// resumes after this table.
					final XmlTable successfulParse = this.parseTable(mainTable, 1L, null, drow);
					this.tables.put(successfulParse.getTableName(), successfulParse);
					break;
				}
			}
		}
		// Types 3 and 4 write rows through assertRow, so the tables are closed after the whole
		// document is read.
		if (parseType == TableConstants.P_LOADDB || parseType == TableConstants.P_LOADDB_NODATA) {
			try {
				this.closeTables();
			}
			catch (final SQLException e3) {
				System.err.println(e3.getMessage());
				e3.printStackTrace();
				throw new TableParseException(e3.getMessage(), e3);
			}
			if (rowInsertFailed) {
				throw new TableParseException("One or more rows could not be inserted");
			}
		}
	}

	/*************************************************************************** 
	 * Parse the xml document, mapping the data.
	 * 
	 * @param table XmlTable  Table object we are mapping to.
	 * @param loadId long Load number passed on to assertRow.
	 * @param event XMLEvent XmlEvent we are processing. For the first time called this should be null, subsequent calls 
	 *         will contain the event we are processing for this object.
	 * @param drow XmlRow object we are mapping to.
	 * @return XmlTable results table object.
	 * @throws XMLStreamException If the xml document cannot be read.
	 */
	private XmlTable parseTable(final XmlTable table, final long loadId, XMLEvent event, final XmlRow drow) throws XMLStreamException {
		XmlTable mainTable = table;
		XmlRow mainRow = drow;
		XMLEvent mainEvent = null;
		String previousElemName = "";
		String previousElemType = "";

		// Record id handed to nested tables: the id this call's row takes when it is stored.
		final long currentRecordId = table.getLastRecordNum();
		// Set on a start element and cleared on the next end element; a second start element while
		// it is set means the previous element has children and becomes a nested table.
		boolean processingComplex = false;

		// Add the row's keys as columns if the table does not have them yet.
		if (table != null && drow != null) {
			// Columns for values passed in from the parent row are created up front so the nested
			// table can hold them.
			for (final String key : drow.keySet()) {
				// The RI_LOAD_NUM and RI_RECORD_ID columns are skipped here
				if (!key.equalsIgnoreCase("RI_LOAD_NUM") && !key.equalsIgnoreCase("RI_RECORD_ID")) {
					XmlColumn c = (XmlColumn) table.getColumn(key);
					if (c == null) {
						if (StringUtil.isValid(key)) {
							table.addColumn(this.makeColumn(key, "", ""));
						}
					}
				}
			}
		}

		// Loop for every tag to parse the information.
		while (parser.hasNext()) {
			// A nested call is handed the start event that triggered it, so that event is
			// processed first instead of being read again from the stream.
			if (event != null) {
				mainEvent = event;
				event = null;
			} else {
				mainEvent = parser.nextEvent();
			}
			switch (mainEvent.getEventType()) {
				case XMLStreamConstants.START_ELEMENT: {
					final StartElement se = mainEvent.asStartElement();

					// Determine if the element has any attributes
					final Iterator<Attribute> attributes = se.getAttributes();
					if (attributes != null) {
						while (attributes.hasNext()) {
							final Attribute currentElemAttr = attributes.next();
							final String attrName = currentElemAttr.getName().getLocalPart();
							final String attrValue = currentElemAttr.getValue();
							XmlColumn c = (XmlColumn) mainTable.getColumn(attrName);
							if (c == null) {
								if (StringUtil.isValid(attrName)) {
									// The column type comes from the "type" attribute of the
									// previous element, not this one.
									c = this.makeColumn(attrName, previousElemType, "");
									mainTable.addColumn(c);
								}
							}
							if (c != null && (parseType == TableConstants.P_DATA || parseType == TableConstants.P_LOADDB || parseType == TableConstants.P_LOADDB_NODATA))
							{
								if (mainRow == null) {
									mainRow = new XmlRow();
								}
								mainRow.put(c.getName(), attrValue);
							}
						}
					}

					// Determine the type of element we just found.
					if (processingComplex) {
						if (StringUtil.isValid(previousElemName)) {
							// Check if a table already exists
							XmlTable t;
							if (tables.containsKey(previousElemName)) {
								t = (XmlTable) tables.get(previousElemName);
							} else {
								// Tables are shared by element name, so repeated child elements
								// add rows to one table.
								t = new XmlTable(previousElemName, true, this.startRecordId);
							}
							tables.put(previousElemName, t);
							// add a parent column
							t.addColumn(this.makeColumn("PC_" + table.getSafeTableName(1), "number", ""));
							// The nested call receives a copy of mainRow, so the parent's values so
							// far are added as columns in the child table.
							this.parseTable(t, currentRecordId, mainEvent, mainRow == null ? null : (XmlRow) mainRow.duplicate());
							processingComplex = false;
						}
					} else {
						processingComplex = true;
					}
					previousElemName = se.getName().getLocalPart();
					final Attribute typeAttribute = se.getAttributeByName(new QName("type"));
					if (typeAttribute != null) {
						previousElemType = typeAttribute.getValue();
					} else {
						// Null makes makeColumn fall back to a string column.
						previousElemType = null;
					}

					break;
				}
				case XMLStreamConstants.CHARACTERS: {
					final Characters characters = mainEvent.asCharacters();
					// Whitespace text with a line break is skipped, since it is formatting between
					// tags.
					if (characters.isWhiteSpace() && (characters.getData().contains("\n") || characters.getData().contains("\r"))) {
						break;
					}
					XmlColumn c2 = (XmlColumn) mainTable.getColumn(previousElemName);
					if (c2 == null) {
						if (StringUtil.isValid(previousElemName)) {
							c2 = this.makeColumn(previousElemName, previousElemType, "");
							mainTable.addColumn(c2);
						}
					}
					if (c2 != null && (this.parseType == TableConstants.P_DATA || this.parseType == TableConstants.P_LOADDB || this.parseType == TableConstants.P_LOADDB_NODATA))
					{
						if (mainRow == null) {
							mainRow = new XmlRow();
						}
						mainRow.put(c2.getName(), characters.getData());
					}
					break;
				}
				case XMLStreamConstants.END_ELEMENT: {
					final EndElement currEndElem = mainEvent.asEndElement();

					// Determine what type of XML element we have found
					if (processingComplex) {
						// An element that ends straight after it started is a leaf, so it gets a
						// column even with no text.
						if ((XmlColumn) mainTable.getColumn(previousElemName) == null) {
							mainTable.addColumn(this.makeColumn(previousElemName, previousElemType, ""));
						}
						processingComplex = false;
						break;
					}

					// Only the end tag matching this table's name closes the row and returns;
					// other end tags just reset the complex flag.
					if (currEndElem.getName().getLocalPart().equalsIgnoreCase(mainTable.getTableName())) {
						// Add the main row into the table.
						if (parseType == TableConstants.P_DATA || parseType == TableConstants.P_LOADDB || parseType == TableConstants.P_LOADDB_NODATA)
						{
							if (mainRow != null) {
								mainRow.put("RI_LOAD_NUM", getLoadUUID());
								// Each row gets the load id and the next record id from the table
								// counter.
								mainRow.put("RI_RECORD_ID", mainTable.bumpRecordId());
								if (parseType != TableConstants.P_LOADDB_NODATA) { // parse type 4 does not keep rows in memory
									mainTable.addRow(mainRow);
								}
								if (parseType == TableConstants.P_LOADDB || parseType == TableConstants.P_LOADDB_NODATA) {
									try {
										this.assertRow(mainTable, mainRow, loadId);
									} catch (SQLException e) {
										// A failed row write is logged and parsing goes on with
										// the next row; the parse fails once the tables are closed.
										rowInsertFailed = true;
										System.err.println(e.getMessage());
										e.printStackTrace();
									}
								}
							}
						}
						return mainTable;
					}

					processingComplex = false;
					break;
				}
			}
		}

		return mainTable;
	}

	/**
	 * Maps a "type" attribute value to a column: "number" gives type 1 with length -1; "char",
	 * "date", null or anything else gives a string of length 2000.
	 */
	private XmlColumn makeColumn(final String colName, final String prevElemType, final String defaultValue) {
		XmlColumn c = null;
		int datatype = 0;
		if (prevElemType == null || "char".equalsIgnoreCase(prevElemType)) {
			datatype = 0;// string
			c = new XmlColumn(colName, true, datatype, 2000, defaultValue);
		} else if ("number".equalsIgnoreCase(prevElemType)) {
			datatype = 1;// number
			c = new XmlColumn(colName, true, datatype, -1, defaultValue);
		} else if ("date".equalsIgnoreCase(prevElemType)) {
			datatype = 0;// date
			c = new XmlColumn(colName, true, datatype, 2000, defaultValue);
		} else {
			datatype = 0;// string
			c = new XmlColumn(colName, true, datatype, 2000, defaultValue);
		}
		return c;
	}

}
