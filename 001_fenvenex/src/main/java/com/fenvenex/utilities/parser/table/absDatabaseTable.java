/*
 * Builds the JSON descriptions and the SQL statement text for a database table whose columns and
 * primary keys are held in the public `columns` and `primKeys` collections. Concrete subclasses
 * fill those collections and supply the dialect-specific pieces: a date expression and the INSERT
 * and UPDATE prefixes. The plain `toJson` works only from memory. The connection-based `toJson`
 * also reads the table's row in STFW_TABLES and, when a column is marked for grouping, lists each
 * distinct group with a record count and an image copied under `img/dynamic`. The statement
 * builders put the server UUID into the text and leave `?` placeholders whose bind order follows
 * `columns` and `primKeys`.
 */
package com.fenvenex.utilities.parser.table;

import com.fenvenex.server.main.ServerLogger;
import com.fenvenex.server.main.ServerObjectSpace;
import com.fenvenex.server.main.ServerUser;
import com.fenvenex.utilities.DataConnection;
import com.fenvenex.utilities.FileUtils;
import com.fenvenex.utilities.parser.json.JsonRow;
import com.fenvenex.utilities.string.Base64Util;
import com.fenvenex.utilities.string.StringUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public abstract class absDatabaseTable {

	/**
	 * Insertion order is kept, and it sets both the order of COLUMNS in the JSON and the order of
	 * the `?` placeholders in the INSERT and UPDATE text, so callers must bind values in this
	 * order.
	 */
	public LinkedHashMap<String, absDatabaseColumn> columns = new LinkedHashMap<String, absDatabaseColumn>();
	/**
	 * Sets the order of the key conditions appended to DELETE and UPDATE, which is also the order
	 * in which the key values must be bound after the column values.
	 */
	public LinkedList<String> primKeys = new LinkedList<String>();
	public String UUID = null;
	public String OWNER;
	public String TABLE_NAME;
	
	/**
	 * Column entries come from each column's own `toJson`. The KEYS array is written only when at
	 * least one primary key exists.
	 */
	public String toJson() {
		String retval = "{\"OWNER\":\"" + OWNER + "\"";
		retval += ",\"TABLE_NAME\":\"" + TABLE_NAME + "\"";
		boolean first = true;
		if ( this.primKeys.size() > 0 ) {
			retval += ",\"KEYS\":[";
			for ( String colName : this.primKeys ) {
				retval += ( (first) ? "" : "," ) + "{\"colname\":\"" + colName + "\"}";
				first = false;
			}
			retval += "]";
		}
		retval += ",\"COLUMNS\":[";
		first = true;
		for ( String el : columns.keySet()) {
			retval += ( (first) ? "" : "," ) + columns.get(el).toJson();
			first = false;
		}
		retval += "]";
		retval += "}";
		return retval;
	}
	
	public String toJson(DataConnection dc, ServerObjectSpace serverObjectSpace) throws SQLException {
		return toJson( dc, null,  serverObjectSpace);
	}
	
	/**
	 * Table metadata is appended only when STFW_TABLES has a row that matches OWNER and TABLE_NAME
	 * without regard to case. With no such row, the output has just the names, keys and columns. A
	 * SQL NULL field becomes the quoted text "null".
	 */
	public String toJson(DataConnection dc, ServerUser user, ServerObjectSpace serverObjectSpace) throws SQLException {
		String retval = "{\"OWNER\":\"" + OWNER + "\"";
		retval += ",\"TABLE_NAME\":\"" + TABLE_NAME + "\"";
		ResultSet rs = null;
		Statement stmt = null;
		try {
			stmt = dc.createStatement();
			
			rs = stmt.executeQuery("SELECT * FROM STFW_TABLES WHERE upper(OWNER)='" + OWNER.toUpperCase() + "' AND upper(TABLE_NAME)='" + TABLE_NAME.toUpperCase() + "'");
			if (rs.next()) {
			
				retval += ",\"UUID\":\"" + rs.getString("UUID") + "\"\n";
				retval += ",\"TABLE_SOURCE\":\"" + rs.getString("TABLE_SOURCE") + "\"\n";
				retval += ",\"USER_NAME\":\"" + rs.getString("USER_NAME") + "\"\n";
				retval += ",\"NUM_DISPLAY_COLS\":\"" + rs.getString("NUM_DISPLAY_COLS") + "\"\n";
				retval += ",\"DISPLAY_TYPE\":\"" + rs.getString("DISPLAY_TYPE") + "\"\n";
	
				retval += ",\"BEFORE_INSERT\":\"" + rs.getString("BEFORE_INSERT") + "\"\n";
				retval += ",\"BEFORE_UPDATE\":\"" + rs.getString("BEFORE_UPDATE") + "\"\n";
				retval += ",\"BEFORE_DELETE\":\"" + rs.getString("BEFORE_DELETE") + "\"\n";
	
				retval += ",\"AFTER_INSERT\":\"" + rs.getString("AFTER_INSERT") + "\"\n";
				retval += ",\"AFTER_UPDATE\":\"" + rs.getString("AFTER_UPDATE") + "\"\n";
				retval += ",\"AFTER_DELETE\":\"" + rs.getString("AFTER_DELETE") + "\"\n";
				
				retval += ",\"ON_RECORD_VIEW\":\"" + rs.getString("ON_RECORD_VIEW") + "\"\n";
				retval += ",\"AFTER_RECORD_VIEW\":\"" + rs.getString("AFTER_RECORD_VIEW") + "\"\n";
				retval += ",\"QUICK_EDIT_ENABLED\":\"" + rs.getString("QUICK_EDIT_ENABLED") + "\"\n";
	
				retval += ",\"ARCHIVE_DIRECTIVES\":\"" + rs.getString("ARCHIVE_DIRECTIVES") + "\"\n";				
				retval += ",\"ORDER_BY\":\"" + rs.getString("ORDER_BY") + "\"\n";				
				
				retval += ",\"ACTION_1_NAME\":\"" + rs.getString("ACTION_1_NAME") + "\"\n";				
				retval += ",\"ACTION_1\":\"" + rs.getString("ACTION_1") + "\"\n";				
				retval += ",\"ACTION_2_NAME\":\"" + rs.getString("ACTION_2_NAME") + "\"\n";				
				retval += ",\"ACTION_2\":\"" + rs.getString("ACTION_2") + "\"\n";				
				retval += ",\"ACTION_3_NAME\":\"" + rs.getString("ACTION_3_NAME") + "\"\n";				
				retval += ",\"ACTION_3\":\"" + rs.getString("ACTION_3") + "\"\n";				
				retval += ",\"ACTION_4_NAME\":\"" + rs.getString("ACTION_4_NAME") + "\"\n";				
				retval += ",\"ACTION_4\":\"" + rs.getString("ACTION_4") + "\"\n";				
				retval += ",\"ACTION_5_NAME\":\"" + rs.getString("ACTION_5_NAME") + "\"\n";				
				retval += ",\"ACTION_5\":\"" + rs.getString("ACTION_5") + "\"\n";				
				retval += ",\"ACTION_6_NAME\":\"" + rs.getString("ACTION_6_NAME") + "\"\n";				
				retval += ",\"ACTION_6\":\"" + rs.getString("ACTION_6") + "\"\n";				
				retval += ",\"ACTION_7_NAME\":\"" + rs.getString("ACTION_7_NAME") + "\"\n";				
				retval += ",\"ACTION_7\":\"" + rs.getString("ACTION_7") + "\"\n";				
				retval += ",\"ACTION_8_NAME\":\"" + rs.getString("ACTION_8_NAME") + "\"\n";				
				retval += ",\"ACTION_8\":\"" + rs.getString("ACTION_8") + "\"\n";				
				retval += ",\"ACTION_9_NAME\":\"" + rs.getString("ACTION_9_NAME") + "\"\n";				
				retval += ",\"ACTION_9\":\"" + rs.getString("ACTION_9") + "\"\n";				
				retval += ",\"ACTION_10_NAME\":\"" + rs.getString("ACTION_10_NAME") + "\"\n";				
				retval += ",\"ACTION_10\":\"" + rs.getString("ACTION_10") + "\"\n";
				
	
				retval += ",\"STFW_ENABLED_FLAG\":\"" + rs.getString("STFW_ENABLED_FLAG") + "\"\n";
				retval += ",\"STFW_SERVER_UUID\":\"" + rs.getString("STFW_SERVER_UUID") + "\"\n";
				retval += ",\"STFW_GROUP_UUID\":\"" + rs.getString("STFW_GROUP_UUID") + "\"\n";
				retval += ",\"STFW_OWNER_UUID\":\"" + rs.getString("STFW_OWNER_UUID") + "\"\n";
				retval += ",\"STFW_PERMISSIONS\":\"" + rs.getString("STFW_PERMISSIONS") + "\"\n";
				
				retval += ",\"STFW_CREATE_DATE\":\"" + rs.getString("STFW_CREATE_DATE") + "\"\n";
				retval += ",\"STFW_UPDATE_DATE\":\"" + rs.getString("STFW_UPDATE_DATE") + "\"\n";
				retval += ",\"STFW_CREATED_BY_UUID\":\"" + rs.getString("STFW_CREATED_BY_UUID") + "\"\n";
				retval += ",\"STFW_UPDATED_BY_UUID\":\"" + rs.getString("STFW_UPDATED_BY_UUID") + "\"\n";
			}
		} finally {
			// The result set is closed before its statement. Both are closed even if the query
			// throws.
			dc.easyClose(rs);
			dc.easyClose(stmt);
		}
		
		boolean first = true;
		if ( this.primKeys.size() > 0 ) {
			retval += ",\"KEYS\":[";
			for ( String colName : this.primKeys ) {
				retval += ( (first) ? "" : "," ) + "{\"colname\":\"" + colName + "\"}";
				first = false;
			}
			retval += "]";
		}
		
		
		retval += ",\"COLUMNS\":[";
		first = true;
		boolean grouping = false;
		String group_col = null;
		String group_image = null;

		// If several columns are flagged, the last group column and the last group image column
		// win, because each match overwrites the earlier one.
		for ( String el : columns.keySet()) {
			absDatabaseColumn column = columns.get(el);
			retval += ( (first) ? "" : "," ) + column.toJson(dc, user);
			first = false;
			if (column.isGroupCol) {
				grouping = true;
				group_col = column.COLUMN_NAME;
			}
			if (column.isGroupImageCol) {
				group_image = column.COLUMN_NAME;
			}
		}
		retval += "]";
		
		
		// The GROUPS array appears only when some column is flagged as a group column.
		if ( grouping ) {
			retval += ",\"GROUPS\":[";
			ResultSet grp_rs = null;
			ResultSet img_rs = null;
			Statement grp_stmt = dc.createStatement();
			Statement img_stmt = null;
			try {
				first = true;
				// Each distinct group value gets one row. The image column is filled by a subquery
				// that takes the first non-null image of that group (ROWNUM<2). Without an image
				// column, the value is NULL. The [STFW_SECURITY] token is sent as part of the SQL
				// text.
				String grp_sql = 
						"SELECT " + group_col + "\n" +
						"     , " + (group_image != null ? "(SELECT " + group_image + " FROM " + TABLE_NAME + " WHERE " + group_col + "=A." + group_col + " AND " + group_image + " IS NOT NULL AND ROWNUM<2) " + group_image : "NULL") + "\n" + 
						"  FROM (\n" +
						"    SELECT DISTINCT " + group_col + "\n" +
						"      FROM " + TABLE_NAME + " \n"+
						"     WHERE [STFW_SECURITY]\n" + 
						"    ) A\n" +
						"ORDER BY " + group_col + " ASC";
				img_stmt = dc.createStatement();
				rs = grp_stmt.executeQuery(grp_sql);
				
				while (rs.next()) {
					String group = rs.getString(1);
					String image = rs.getString(2);
					// Both a missing value and the literal text "null" become the empty group.
					if ( StringUtil.isValid(group) && "null".equals(group) ) {
						group = "";
					} else if ( !StringUtil.isValid(group)) {
						group = "";
					}
					// On Oracle, where '' is NULL, nvl turns an empty group and a null column into
					// '_null_' on both sides, so the empty group counts the rows whose group
					// column is null. Quotes in the value are doubled to stay inside the literal.
					img_rs = img_stmt.executeQuery("SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE nvl(" + group_col + ",'_null_') = nvl('" + group.replace("'", "''") + "', '_null_') AND [STFW_SECURITY]");
					int num_rec = 0;
					if (img_rs.next()) {
						num_rec = img_rs.getInt(1);
					}
					// Closed each pass so the next iteration can reuse `img_stmt`.
					dc.easyClose(img_rs);

					String image_path = null;
					// Without a server object space, no image is resolved and IMAGE is written as
					// null.
					if ( serverObjectSpace != null ) {
						if ( StringUtil.isValid(image) && "null".equals(image) ) {
							image_path = "img/defaultlogo.svg";
						} else if ( !StringUtil.isValid(image)) {
							image_path = "img/defaultlogo.svg";
						} else {
							
							try {
								// The image value is Base64 text holding JSON rows. Only the first
								// row is used, and an empty list leaves `image_path` null.
								ArrayList<JsonRow> imageRows = JsonRow.getInstances(Base64Util.decode64(image));
								if ( imageRows.size() > 0 ) {
									String server_document_root = serverObjectSpace.getString("server.document.root");
									ServerLogger.trace( this, imageRows.get(0).toJson() );
									
									File img_file = null;
									File static_img = null;
									String image_name;
									// A row with a UUID names a file by ATTACHMENT_NAME relative
									// to the document root. The copy target keeps only the part
									// after the last separator, e.g. `a/b/logo.png` is copied to
									// `img/dynamic/logo.png`.
									if (StringUtil.isValid( (String)imageRows.get(0).get("UUID") )) {
										img_file = null;
										static_img  = null;
										String att_name = (String)imageRows.get(0).get("ATTACHMENT_NAME");
										
										if (img_file == null) {
											img_file = new File(server_document_root + File.separator + att_name);
											att_name = att_name.substring( att_name.lastIndexOf(File.separator) + 1 );
											static_img = new File(server_document_root + File.separator + "img" + File.separator + "dynamic" + File.separator + att_name );
										} else {
											static_img = new File(server_document_root + File.separator + "img" + File.separator + "dynamic" + File.separator + att_name );
										}
										image_name = att_name;
									
									} else if ( "STATIC".equalsIgnoreCase( (String)imageRows.get(0).get("STATUS") )) {
										img_file = new File(server_document_root + File.separator + (String)imageRows.get(0).get("ATTACHMENT_NAME") );
										image_name = img_file.getName();
										static_img = new File(server_document_root + File.separator + "img" + File.separator + "dynamic" + File.separator + image_name);
									} else {
										static_img = null;
										img_file = new File(server_document_root + File.separator + "img/stfw-stars.svg" );
										image_name = img_file.getName();
										static_img = new File(server_document_root + File.separator + "img" + File.separator + "dynamic" + File.separator + image_name);
									}
									// Both the source and the copy target must resolve under the
									// document root. Otherwise the IOException is caught below and
									// the default logo is used.
									if (!isInsideDirectory(server_document_root, img_file) || !isInsideDirectory(server_document_root, static_img)) {
										throw new IOException("Image outside document root: " + image_name);
									}
									// copy the group image under img/dynamic once, creating the folders when missing
									if (!static_img.exists()) {
										File img_dir = new File(server_document_root + File.separator + "img");
										File dyn_dir = new File(server_document_root + File.separator + "img" + File.separator + "dynamic");
										if (!img_dir.exists()) {
											img_dir.mkdir();
										}
										if (!dyn_dir.exists()) {
											dyn_dir.mkdir();
										}
										FileUtils.copyFile(img_file, static_img);
									}
									// The path is relative to the document root and uses the
									// platform separator.
									image_path = "img" + File.separator + "dynamic" + File.separator + image_name;
								}
							} catch ( Exception e ) {
								image_path = "img/defaultlogo.svg";
							}
						}
					}

					// The group name is Base64-encoded, so quotes or other characters in it do not
					// appear raw in the JSON.
					retval += ( (first) ? "" : "," ) + "{\"GROUP\":\"" + Base64Util.encode64(group) + "\",\"IMAGE\":\"" + image_path + "\",\"THE_COUNT\":" + num_rec + "}";
					first = false;
				}
			} finally {
				dc.easyClose(rs);
				dc.easyClose(img_rs);
				dc.easyClose(grp_stmt);
				dc.easyClose(img_stmt);
			}
			retval += "]";
		}
		
		retval += "}";
		return retval;
	}
	
	
	
	/**
	 * Compares canonical paths element by element, so `..` segments and links are resolved first.
	 * With a base of `/www`, `/www/img/x.png` is inside but `/www2/x.png` is not, because
	 * Path.startsWith matches whole names, not characters.
	 */
	private static boolean isInsideDirectory(String baseDir, File file) throws IOException {
		File base = new File(baseDir + File.separator).getCanonicalFile();
		return file.getCanonicalFile().toPath().startsWith(base.toPath());
	}
	
	/**
	 * Upper-cases the input, adds a leading X when the first character is not a letter, then keeps
	 * only '#', '$', '_', letters and digits. Example: "9ab-c" becomes "9AB-C", then "X9AB-C",
	 * then "X9ABC". Empty input is returned unchanged.
	 */
	public static String makeSafeTableName(String str) {
		byte ret[] = null;
		
		String retval = new String(str).toUpperCase();
		if ( StringUtil.isValid(retval)) {
			retval = ( (retval.charAt(0) >= 'A') && (retval.charAt(0) <= 'Z' )) 
				|| ( (retval.charAt(0) >= 'a') && (retval.charAt(0) <= 'z' ))
					? retval : "X" + retval;
			byte bytes[] = retval.getBytes();
			int fill = 0;
			ret = new byte[retval.length()];

			for ( byte b : bytes ) {
				if (b == 35) {
					ret[fill++] = b;
				} else if (b == 36) {
					ret[fill++] = b;
				} else if (b == 95) {
					ret[fill++] = b;
				} else if ( b >= 65 && b <= 90 ) {
					ret[fill++] = b;
					
				} else if ( b >= 97 && b <= 122 ) {
					ret[fill++] = b;
					
				} else if ( b >= 48 && b <= 57 ) { //0-9
					ret[fill++] = b;
				}
			}
			retval = new String(ret, StandardCharsets.UTF_8);
			// `fill` counts the bytes kept, so this trims the unused tail of `ret`.
			retval = retval.substring(0, fill);
		}
		return retval;
	}

	/**
	 * Returns a SQL expression that the builders insert in place of a `?` for the date columns.
	 */
	public abstract String getDefaultDate();
	
	public abstract void loadFromRset(ResultSet rset) throws SQLException;
	
	/**
	 * The column assignments are appended directly after this text, so it must contain everything
	 * up to the first `col = ?`.
	 */
	abstract public String getDefaultUpdate();
	
	/**
	 * Directly followed by "(" and the value list, so it must contain everything before the
	 * values.
	 */
	abstract public String getDefaultInsert();
	
	/**
	 * Uses the given column list, or `*` when the list is null or empty. `1=1` stands in for a
	 * missing WHERE so the server filter can always begin with AND. Example: columns [A,B], no
	 * where, order "A" gives `SELECT A,B FROM T WHERE 1=1  AND STFW_SERVER_UUID = 's' ORDER BY A`.
	 */
	public String getSelect(ServerUser user, String server_uuid, String where, String order, ArrayList<String> columnsToInclude) {
		
		String sql = "SELECT";
		if ( columnsToInclude != null && columnsToInclude.size() != 0 ) {
			boolean first = true;
			sql += " ";
			for ( String strg : columnsToInclude ) {
				sql += ( (first) ? "" : "," ) + strg;
				first =false;
			}
			sql += " ";
		} else {
			sql += " * ";
		}
		sql = sql + "FROM " + TABLE_NAME;
		if (StringUtil.isValid(where)) { 
			sql = sql + " WHERE " + where;
		} else {
			sql = sql + " WHERE 1=1 ";
		}
		sql = sql + " AND STFW_SERVER_UUID = '" + (server_uuid) + "'";
		
		if ( StringUtil.isValid(order) ) {
			sql = sql + " ORDER BY " + order;
		}
		
		return sql;
	}
	
	/**
	 * One `?` is written per column in `columns` order, except the two date columns, which take
	 * the dialect date expression. The bind count is therefore the column count minus any date
	 * columns present.
	 */
	public String getInsert(ServerUser user, String server_uuid) {
		String retval = getDefaultInsert();
		retval = retval + "(";
		boolean first = true;
		for ( String colName : columns.keySet()) {
			if ("STFW_PERMISSIONS".equalsIgnoreCase(colName)) {
				retval += ( (first) ? "" : "," ) + "?"; 
			} else if ("STFW_UPDATE_DATE".equalsIgnoreCase(colName)) {
				retval += ( (first) ? "" : "," ) + this.getDefaultDate();
			} else if ("STFW_CREATE_DATE".equalsIgnoreCase(colName)) {
				retval += ( (first) ? "" : "," ) + this.getDefaultDate();
			} else {
				retval += ( (first) ? "" : "," ) + "?"; 
			}
			first = false;
		}
		retval += ")"; 
		
		return retval;
	}
	
	/**
	 * Deletes only rows of the given server. Each primary key adds a placeholder, bound in
	 * `primKeys` order.
	 */
	public String getDelete(ServerUser user, String server_uuid) {
	
		String retval = "DELETE FROM " + this.TABLE_NAME;
		retval += " WHERE STFW_SERVER_UUID = '" + (server_uuid) + "'";
		for ( String colName : this.primKeys ) {
			retval += " AND " + colName + " = ?";
		}
		
		return retval;
	}
	
	/**
	 * The update date is set from the dialect expression. Creator, create date and owner columns
	 * get no assignment, so they keep their stored values. Bind the remaining columns in `columns`
	 * order, then the primary keys in `primKeys` order.
	 */
	public String getUpdate(ServerUser user, String server_uuid) {
		String retval = getDefaultUpdate();
		boolean first = true;
		for ( String colName : columns.keySet()) {
			if ("STFW_UPDATE_DATE".equalsIgnoreCase(colName)) {
				retval += ( (first) ? "" : ", " ) + colName + " = " + this.getDefaultDate(); 
			} else if ("STFW_CREATED_BY_UUID".equalsIgnoreCase(colName)) {
				//do nothing
			} else if ("STFW_CREATE_DATE".equalsIgnoreCase(colName)) {
				//do nothing
			} else if ("STFW_OWNER_UUID".equalsIgnoreCase(colName)) {
				//do nothing
			} else {
				retval += ( (first) ? "" : ", " ) + colName + " = ?"; 
			}
			first = false;
		}
		retval += " WHERE STFW_SERVER_UUID = '" + (server_uuid) + "'";
		for ( String colName : this.primKeys ) {
			retval += " AND " + colName + " = ?";
		}
		
		return retval;
	}
	

}
