package com.zaldetra.model;

import java.util.HashMap;
import java.util.Map;

public class Constants {
	
	/**
	 * An anonymous HashMap subclass whose instance initializer fills the entries at class load.
	 */
	public static final Map<String, String> sqlWordMap = new HashMap<String, String>() {
		
		// Declared because HashMap is Serializable and this anonymous subclass is a new
		// serializable class.
		private static final long serialVersionUID = -3106926747795116798L;

		{
			//S Stands for start word
			put("ALTER", "S");
			put("CREATE", "S");
			put("DELETE", "S");
			put("DROP", "S");
			put("INSERT", "S");
			put("SELECT", "S");
			put("TRUNCATE", "S");
			put("UPDATE", "S");
			put("WITH", "S");
			
			//CS stands for command success
			put("CLOSE", "CS");
			put("EXEC", "CS");
			put("EXECUTE", "CS");
			put("OK", "CS");
			
			//CF stands for command Fails
			put("ROLLBACK", "CF");
			put("***", "CF");
			put("COM.BMC.ARSYS.DOMAIN.ETC.AREXCEPTION:", "CF");
			
			//I stands for intermmediate word like "AND/OR/IN"
			put("AND", "I");
			put("AS", "I");
			put("BATCHING", "I");
			put("BEGIN", "I");
			put("BINDING", "I");
			put("BY", "I");
			put("COLUMN", "I");
			put("COMMIT", "I");
			put("CONNECT", "I");
			put("DIRECT", "I");
			put("ESCAPE", "I");
			put("GENERATING", "I");
			put("GROUP", "I");
			put("HAVING", "I");
			put("IN", "I");
			put("INNER", "I");
			put("INTO", "I");
			put("JOIN", "I");
			put("LEFT", "I");
			put("NULL", "I");
			put("NULLIF", "I");
			put("ON", "I");
			put("OR", "I");
			put("OUTER", "I");
			put("PROC", "I");
			put("RETRY", "I");
			put("RIGHT", "I");
			put("SET", "I");
			put("SETTING", "I");
			put("SQL", "I");
			put("START", "I");
			put("TABLE", "I");
			put("UNION", "I");
			put("VIEW", "I");
			put("WHERE", "I");
			put("NO.", "I");
		}
	};

}
