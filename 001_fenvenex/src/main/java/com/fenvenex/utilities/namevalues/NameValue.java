/*
 * Holds one typed name/value pair belonging to a source record and binds it to statements on the
 * STFW_NAME_VALUE_PAIRS table. A pair is built either fresh, with a generated UUID and marked new,
 * or from a result-set row; at most one of the four value fields is filled, chosen by the value
 * type. assignInsert and assignUpdate copy the fields into prepared statements whose parameter
 * order matches the insert and update SQL in NameValueList, and the new flag tells that list which
 * of the two to run.
 */
package com.fenvenex.utilities.namevalues;

import com.fenvenex.utilities.string.UuidUtil;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class NameValue  {
	public static final String TYPE_CHAR = "char";
	public static final String TYPE_NUMB = "numb";
	public static final String TYPE_DATE = "date";
	public static final String TYPE_CLOB = "clob";
	
	/**
	 * True only for pairs built from values in code and not yet inserted; pairs read from a row
	 * keep false, so saving them updates rather than inserts.
	 */
	private boolean isNew = false;
	private String uuid = null;
	private String sourceUuid = null;
	private String valueType = null;
	private String userName = null;
	private String code = null;
	/**
	 * Only the value field matching valueType is set; the other three keep null or 0.
	 */
	private String charValue = null;
	private int numbValue;
	/**
	 * Milliseconds since the epoch, as returned by java.sql.Date.getTime.
	 */
	private long dateValue;
	private String clobValue = null;
	
	/**
	 * value must have the Java type that matches type (String for char and clob, Integer for numb,
	 * Long for date) or the cast throws ClassCastException; type names compare case-insensitively,
	 * and a type matching none of the four constants leaves every value field unset.
	 */
	public NameValue(String sourceUuid, String code, String userName, String type, Object value) {
		setUuid( UuidUtil.generate() );
		isNew = true;

		setSourceUuid( sourceUuid );
		setCode( code );
		setUserName( userName );
		setValueType ( type );

		if ( valueType.equalsIgnoreCase(TYPE_CHAR) ) { this.setCharValue((String)value); } 
		else if ( valueType.equalsIgnoreCase(TYPE_NUMB) ) { this.setNumbValue((Integer)value); } 
		else if ( valueType.equalsIgnoreCase(TYPE_DATE) ) { this.setDateValue((Long)value); } 
		else if ( valueType.equalsIgnoreCase(TYPE_CLOB) ) { this.setClobValue((String)value); }
	}
	
	/**
	 * Reads only the value column that belongs to the row's VALUE_TYPE, turning a date column into
	 * milliseconds; the pair is left not new.
	 */
	public NameValue(ResultSet resultSet) throws SQLException {
		setUuid( resultSet.getString("UUID")  );
		setSourceUuid( resultSet.getString("SOURCE_UUID")  );
		setUserName( resultSet.getString("USER_NAME")  );
		setCode( resultSet.getString("CODE")  );
		setValueType( resultSet.getString("VALUE_TYPE")  );

		if ( valueType.equalsIgnoreCase(TYPE_CHAR) ) { this.setCharValue(resultSet.getString("STR_VALUE")); } 
		else if ( valueType.equalsIgnoreCase(TYPE_NUMB) ) { this.setNumbValue(resultSet.getInt("num_VALUE")); } 
		else if ( valueType.equalsIgnoreCase(TYPE_DATE) ) { this.setDateValue(resultSet.getDate("DATE_VALUE").getTime()); } 
		else if ( valueType.equalsIgnoreCase(TYPE_CLOB) ) { this.setClobValue(resultSet.getString("CLOB_VALUE")); }
	}
    
	// ========== CONVIENENT SAVERS ========== //
	
	public NameValue assignInsert(PreparedStatement preparedStatement) throws SQLException {
		// INSERT INTO STFW_NAME_VALUE_PAIRS VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)
	    
	    // 1 UUID  
	    preparedStatement.setString(1, getUuid());

	    // 2 SOURCE_UUID
	    preparedStatement.setString(2, getSourceUuid());

	    // 3 USER_NAME
	    preparedStatement.setString(3, getUserName());

	    // 4 CODE
	    preparedStatement.setString(4, getCode());

	    // 5 VALUE_TYPE
	    preparedStatement.setString(5, getValueType());

	    // 6 STR_VALUE
	    if ( valueType.equalsIgnoreCase(TYPE_CHAR) ) { preparedStatement.setString(6, getCharValue()); } else { preparedStatement.setString(6, "" ); }
	    
	    // 7 NUM_VALUE
	    if ( valueType.equalsIgnoreCase(TYPE_NUMB) ) { preparedStatement.setInt(7, getNumbValue()); } else { preparedStatement.setString(7, "" ); }
	    
	    // 8 DATE_VALUE
	    if ( valueType.equalsIgnoreCase(TYPE_DATE) ) { preparedStatement.setDate(8, new java.sql.Date(getDateValue())); } else { preparedStatement.setString(8, "" ); }

	    // 9 CLOB_VALUE
	    if ( valueType.equalsIgnoreCase(TYPE_CLOB) ) { preparedStatement.setString(9, getClobValue()); } else { preparedStatement.setString(9, "" ); }
	    
	    // Parameters above follow the nine insert columns in order, with the value columns of the
	    // other types bound as empty strings; returning this pair lets calls be chained.
	    return this;
	}

	/**
	 * Binds the eight SET columns first and the UUID last, because the update statement lists
	 * SOURCE_UUID through CLOB_VALUE in its SET clause and matches the row on UUID in its WHERE
	 * clause.
	 */
	public NameValue assignUpdate(PreparedStatement preparedStatement) throws SQLException {
		// UUID                 
		// , SOURCE_UUID        
		// , USER_NAME           
		// , CODE               
		// , VALUE_TYPE         
		// , STR_VALUE          
		// , NUM_VALUE          
		// , DATE_VALUE         
		// , CLOB_VALUE         
	  
	    // 1 SOURCE_UUID
	    preparedStatement.setString(1, getSourceUuid());

	    // 2 USER_NAME
	    preparedStatement.setString(2, getUserName());

	    // 3 CODE
	    preparedStatement.setString(3, getCode());

	    // 4 VALUE_TYPE
	    preparedStatement.setString(4, getValueType());

	    // 5 STR_VALUE
	    if ( valueType.equalsIgnoreCase(TYPE_CHAR) ) { preparedStatement.setString(5, getCharValue()); } else { preparedStatement.setString(5, "" ); }
	    
	    // 6 NUM_VALUE
	    if ( valueType.equalsIgnoreCase(TYPE_NUMB) ) { preparedStatement.setInt(6, getNumbValue()); } else { preparedStatement.setString(6, "" ); }
	    
	    // 7 DATE_VALUE
	    if ( valueType.equalsIgnoreCase(TYPE_DATE) ) { preparedStatement.setDate(7, new Date(getDateValue())); } else { preparedStatement.setString(7, "" ); }

	    // 8 CLOB_VALUE
	    if ( valueType.equalsIgnoreCase(TYPE_CLOB) ) { preparedStatement.setString(8, getClobValue()); } else { preparedStatement.setString(8, "" ); }
	    
	    // 9 UUID
	    preparedStatement.setString(9, getUuid());

	    return this;
	}
	
	// ========== VALIDATORS ========== //

    public boolean isNew() {
		return this.isNew;
	}

	/**
	 * This flag decides whether the next save inserts or updates the pair.
	 */
	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	// ========== ACCESSORS ========== //
    
	public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

	public String getSourceUuid() {
		return sourceUuid;
	}

	public void setSourceUuid(String sourceUuid) {
		this.sourceUuid = sourceUuid;
	}

	public String getValueType() {
		return valueType;
	}

	public void setValueType(String valueType) {
		this.valueType = valueType;
	}

	public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCharValue() {
		return charValue;
	}

	public void setCharValue(String charValue) {
		this.charValue = charValue;
	}

	public int getNumbValue() {
		return numbValue;
	}

	public void setNumbValue(int numbValue) {
		this.numbValue = numbValue;
	}

	public long getDateValue() {
		return dateValue;
	}

	public void setDateValue(long dateValue) {
		this.dateValue = dateValue;
	}

	public String getClobValue() {
		return clobValue;
	}

	public void setClobValue(String clobValue) {
		this.clobValue = clobValue;
	}
}
