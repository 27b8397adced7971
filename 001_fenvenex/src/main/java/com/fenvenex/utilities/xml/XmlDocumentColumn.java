/*
 * Describes one column by name, comment, logical type, maximum length and database type, and
 * renders it as a JSON field descriptor, a vendor-specific column definition, a COMMENT ON COLUMN
 * statement, or the SQL expression that converts a bound date or timestamp parameter. Vendors
 * "oracle" and "hsql" are matched ignoring case; any other vendor gets the same type names as
 * oracle.
 */
package com.fenvenex.utilities.xml;

import com.fenvenex.utilities.string.StringUtil;

public class XmlDocumentColumn {
	public String name;
	public String comment;
	public String type;
	public int maxLen;
	public String databaseType;
	/**
	 * Set by getBuildString to true for oracle and false for hsql and kept between calls, so for
	 * any other vendor the previous call's setting decides truncation and padding.
	 */
	private boolean nomaxlen = true;
	
	
	public XmlDocumentColumn()
	{
		
		
	}
	public XmlDocumentColumn(String name, String comment, String type, int maxLen, String databaseType)
	{
		this.name = name;
		this.comment = comment;
		this.type = type;
		this.maxLen = maxLen;
		this.databaseType = databaseType;
	}
	
	/**
	 * name and comment pass through StringUtil.escapeJson while type is inserted as is; comment
	 * fills both label and username, and maxLen is emitted quoted, e.g. "maxlen":"255".
	 */
	public String getJson()
	{
		String ret = "";
		ret = "{";
		ret+="    \"name\":\""+StringUtil.escapeJson(name)+"\",";
		ret+="    \"label\":\""+StringUtil.escapeJson(comment)+"\",";
		ret+="    \"ordernum\":0,";
		ret+="    \"username\":\""+StringUtil.escapeJson(comment)+"\",";
		ret+="    \"type\":\""+type+"\",";
		ret+="    \"maxlen\":\""+maxLen+"\",";
		ret+="    \"imagenamefield\":\"\",";
		ret+="    \"imagename\":\"\",";
		ret+="    \"idfield\":\"false\",";
		ret+="    \"required\":\"false\",";
		ret+="    \"readonly\":\"false\",";
		ret+="    \"immutable\":\"false\",";
		ret+="    \"abstract\":\"false\",";
		ret+="    \"visible\":\"true\"";
		ret+="\n}";
		return ret;
	}
	
	public String getBuildString(String vendor)
	{
		// A null vendor also overwrites databaseType with "char", so the column is typed as text.
		if(vendor == null)databaseType = "char";
		String vendorVarchar2String = "VARCHAR2(2000)";
		String vendorNumber = "NUMBER";
		String vendorVarcharString = "VARCHAR2(2000)";
		String vendorDate = "DATE";
		String vendorTimestamp = "TIMESTAMP";
		String vendorClob = "CLOB";
		int maxColumnNameLen = 30;
		if("oracle".equalsIgnoreCase(vendor))
		{
			vendorVarchar2String = "VARCHAR2(2000)";
			vendorVarcharString = "VARCHAR2(2000)";
			vendorNumber = "NUMBER";
			vendorDate = "DATE";
			vendorTimestamp = "TIMESTAMP";
			maxColumnNameLen = 30;
			this.nomaxlen = true;
		}
		else if("hsql".equalsIgnoreCase(vendor))
		{
			vendorVarchar2String = "VARCHAR(2000)";
			vendorVarcharString = "VARCHAR(2000)";
			vendorNumber = "INTEGER";
			vendorClob = "VARCHAR(8000)";
			vendorDate = "DATETIME";
			vendorTimestamp = "DATETIME";
			maxColumnNameLen = 30;
			this.nomaxlen = false;
		}
		String colname = this.name;
		// Only when nomaxlen is false, as after an hsql call, is a name longer than 30 characters
		// cut to its first 30.
		if(colname.length() >  maxColumnNameLen && !nomaxlen)
			colname = StringUtil.rpad(colname.substring(0, maxColumnNameLen), maxColumnNameLen, " ");
		// A parentref type takes precedence over databaseType.
		if("parentref".equalsIgnoreCase(this.type))
		{
			return colname +"  " + vendorVarcharString;
		}
		else if("char".equalsIgnoreCase(databaseType))
		{
			// With nomaxlen set on oracle, maxLen 4000 gives "NAME  CLOB" and 2000 gives "NAME
			// VARCHAR2(2000)"; otherwise the name is padded to the column-name width before the
			// type.
			if(nomaxlen && maxLen > 2000)
				return 	colname + "  " + vendorClob;
			if(nomaxlen && maxLen <= 2000)
				return 	colname + "  " + vendorVarchar2String;
			if(this.maxLen > 2000)
				return 	StringUtil.rpad(colname, maxColumnNameLen, " ") + "  " + vendorClob;
			else
				return StringUtil.rpad(colname, maxColumnNameLen, " ") + "  " + vendorVarchar2String;
		}
		else if("number".equalsIgnoreCase(databaseType))
		{
			if(this.nomaxlen)
				return colname + "  " + vendorNumber;
			else
				return StringUtil.rpad(colname, maxColumnNameLen, " ") + "  " + vendorNumber;
		}
		else if("date".equalsIgnoreCase(databaseType))
		{
			if(this.nomaxlen)
				return colname +"  " + vendorDate;
			else
				return StringUtil.rpad(colname, maxColumnNameLen, " ") + "  " + vendorDate;
		}
		else if("timestamp".equalsIgnoreCase(databaseType))
		{
			// Timestamp columns are never padded, whatever nomaxlen holds.
			return colname +"  " + vendorTimestamp;
		}
		else
			return colname + "  " + vendorVarchar2String;
	}
	
	public String getCommentString(String tableName, String vendor)
	{
		// single quotes in the comment text are doubled for the SQL literal
		return 	"COMMENT ON COLUMN "+tableName+"."+this.name+" IS '"+(this.comment == null ? null : this.comment.replace("'", "''"))+"'";		
	}
	
	/**
	 * Oracle and unknown vendors use only the first 10 characters of the bound text, its
	 * YYYY-MM-DD part; hsql parses the full date-time pattern.
	 */
	public String getToDate(String vendor)
	{
		if("oracle".equalsIgnoreCase(vendor))
			return "to_date(substr(?,1,10), 'YYYY-MM-DD')";
		else if("hsql".equalsIgnoreCase(vendor))
		return "to_date(?, 'YYYY-MM-DD HH24:MI:SS.FF')";
		else
			return "to_date(substr(?,1,10), 'YYYY-MM-DD')";
	}
	public String getToTimestamp(String vendor)
	{
		if("oracle".equalsIgnoreCase(vendor))
			return "to_timestamp(?, 'YYYY-MM-DD HH24:MI:SS.FF')";
		else if("hsql".equalsIgnoreCase(vendor))
			return "to_date(?, 'YYYY-MM-DD HH24:MI:SS.FF')";
		else
			return "to_timestamp(?, 'YYYY-MM-DD HH24:MI:SS.FF')";
	}
	
	/**
	 * databaseType is passed as the vendor, so a null databaseType is first replaced with "char".
	 */
	public String toString()
	{
		return getBuildString(this.databaseType);
	}

	public void setDatabaseType(String databaseType) {
		this.databaseType = databaseType;
		
	}
}
