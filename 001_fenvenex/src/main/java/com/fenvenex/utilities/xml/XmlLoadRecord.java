/*
 * Counts the records loaded into one named table and reports the count as text; add raises it by
 * one, and the setters overwrite either field.
 */
package com.fenvenex.utilities.xml;

public class XmlLoadRecord 
{
	private String tableName;
	private int loadCount;

	public XmlLoadRecord(String tableName)
	{
		this.tableName = tableName;
		this.loadCount = 0;
	}
	
	public void add()
	{
		loadCount++;
	}
	
	public String toString()
	{
		// A count of 0 or 2 reads "records"; only 1 reads "record".
		return "Table [" + tableName + "] loaded " + loadCount + " record" + (loadCount != 1 ? "s" : ""); 
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public int getLoadCount() {
		return loadCount;
	}

	public void setLoadCount(int loadCount) {
		this.loadCount = loadCount;
	}
}
