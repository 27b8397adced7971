/*
 * Supplies the column and table name checker for a type code. Every code currently yields an
 * Oracle instance built with null.
 */
package com.fenvenex.utilities.parser.table;

public abstract class absReservedWords {
	
	
	public static absReservedWords getValidator(int type) {
		Oracle ora = null;
		switch(type) {
			case 1: {ora = new Oracle(null); break;}
		}
		if (ora == null) ora = new Oracle(null);
		return ora;
	}

	public abstract String checkReservedColName(String parseName);
	public abstract String checkValidTableName(String parseName);

}
