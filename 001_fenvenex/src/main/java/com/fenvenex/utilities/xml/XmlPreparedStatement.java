/*
 * Wraps one prepared statement built from the given SQL on the given connection, and flushes its
 * batch by a counter the caller keeps. The caller binds values through getPreparedStatement and
 * passes its running count to checkBatch.
 */
package com.fenvenex.utilities.xml;

import com.fenvenex.server.main.ServerLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class XmlPreparedStatement 
{
	private Connection conn;
	private String sqlString;
	private PreparedStatement pstatement;
	private int batchSize;
	
	public XmlPreparedStatement(String sqlString, Connection conn, int batchSize) throws SQLException
	{
		this.sqlString = sqlString;
		this.conn = conn;
		this.pstatement = this.conn.prepareStatement(this.sqlString);
		this.batchSize = batchSize;
	}
	
	public PreparedStatement getPreparedStatement()
	{
		return pstatement;
	}
	
	public void executeBatch() throws SQLException
	{
		pstatement.executeBatch();	
	}
	
	public int checkBatch(int busyCount) throws SQLException
	{
		// With batchSize 500, a count of 500 or 1000 executes the batch, commits, and returns 0
		// for the caller to store; any other count comes back unchanged.
		if (busyCount % batchSize == 0 && busyCount > 1) 
		{
			pstatement.executeBatch();
			conn.commit();
			ServerLogger.info(this, "    Committed [" + batchSize + "]");
			busyCount = 0;
		}
		return busyCount;
	}
	
	public String toString()
	{
		return sqlString;
	}
	
}
