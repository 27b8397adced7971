/*
 * Keeps the name/value pairs of one source record in a concurrent map keyed by each pair's UUID,
 * loads them by source UUID and writes them back. The typed getters find a pair by its code rather
 * than by its key, through a linear scan. load adds rows into the existing map, and save inserts
 * or updates each pair depending on its new flag, committing afterwards.
 */
package com.fenvenex.utilities.namevalues;

import com.fenvenex.utilities.DataConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.ConcurrentHashMap;

public class NameValueList extends ConcurrentHashMap<String, NameValue> {
    // to add a value
    public void addValue(String key, NameValue value) {
    		put(key, value);
    }

    // to retrieve a value
    public NameValue getValue(String key) {
    		return get(key);
    }

    // to retrieve a value
    public String getCharValue(String key) {
    		NameValue v = resolveFromCode(key);
    		if ( v==null ) {
    			return null;
    		} else {
    			return v.getCharValue();
    		}
    }

    // to retrieve a value
    public int getNumberValue(String key) {
    		// A missing code gives -1, the same result as a stored value of -1.
    		NameValue v = resolveFromCode(key);
    		if ( v==null ) {
    			return -1;
    		} else {
    			return v.getNumbValue();
    		}
    }
    
    // to retrieve a value
    public long getDateValue(String key) {
    		NameValue v = resolveFromCode(key);
    		if ( v==null ) {
    			return -1;
    		} else {
    			return v.getDateValue();
    		}
    }
    
    // to retrieve a value
    public String getClobValue(String key) {
    		NameValue v = resolveFromCode(key);
    		if ( v==null ) {
    			return null;
    		} else {
    			return v.getClobValue();
    		}
    }
    
    /**
     * Compares codes case-insensitively and returns the first match in the map's iteration order,
     * which ConcurrentHashMap does not fix, so with duplicate codes either pair may come back.
     */
    private NameValue resolveFromCode(String key) {
    		for ( String uuid : keySet() ) {
    			NameValue v = getValue(uuid);
    			
    			if ( v.getCode().equalsIgnoreCase(key) ) {
    				return v;
    			}
    		}
    		
    		return null;
	} // resolveFromCode
    
    public NameValueList load(DataConnection conn, String uuid) throws SQLException {
    		String sql = "SELECT * FROM STFW_NAME_VALUE_PAIRS WHERE SOURCE_UUID=?";
    		
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		
		try {
			
			statement = conn.prepareStatement( sql );
			statement.setString( 1, uuid );
			resultSet = statement.executeQuery();
			
			// A row whose UUID is already present replaces the earlier pair under that key.
			while ( resultSet.next() ) {
				NameValue v = new NameValue( resultSet );
				addValue(  v.getUuid(), v );
			}
	    		
		} finally {
	    		// Closing in finally releases the result set and statement even when the query or
	    		// a row conversion throws.
	    		conn.easyClose( resultSet );
	    		conn.easyClose( statement );
		}
	    		
		return this;
	}

	/**
	 * Each pair is inserted or updated by its own new flag; an inserted pair is no longer new, so a
	 * second save updates it.
	 */
	public void save(DataConnection conn) throws SQLException {
		final String insertSQL =  "INSERT INTO STFW_NAME_VALUE_PAIRS VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
		final String updateSQL =  "UPDATE STFW_NAME_VALUE_PAIRS SET  " 
							    + "    SOURCE_UUID     = ?\n"
							    + "  , USER_NAME       = ?\n"
							    + "  , CODE            = ?\n"
							    + "  , VALUE_TYPE      = ?\n"
							    + "  , STR_VALUE       = ?\n"
							    + "  , NUM_VALUE       = ?\n"
							    + "  , DATE_VALUE      = ?\n"
							    + "  , CLOB_VALUE      = ?\n"
							    + "  WHERE UUID=?";
		
		
		PreparedStatement insertStatement = null;
		PreparedStatement updateStatement = null;
		
		try {
			insertStatement = conn.prepareStatement(insertSQL);
			updateStatement = conn.prepareStatement(updateSQL);

			for ( String uuid : keySet() ) {
				NameValue v = getValue(uuid);
				
				if ( v.isNew() ) {
					v.assignInsert(insertStatement);
					insertStatement.execute();
					v.setNew(false);
				} else {
					v.assignUpdate(updateStatement);
					updateStatement.executeUpdate();
				}
				

			}
		} finally {
			// The commit sits in finally, so it also runs when an execute throws, committing
			// whatever rows ran before the failure.
			conn.easyCommit();
			conn.easyClose(updateStatement);
			conn.easyClose(insertStatement);
		}
		
	}

}
