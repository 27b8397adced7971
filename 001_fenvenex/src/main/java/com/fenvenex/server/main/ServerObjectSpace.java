/*
 * A concurrent map of shared server objects keyed by string, in which string settings are stored
 * as one-element lists and read back as the first element.
 */
package com.fenvenex.server.main;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class ServerObjectSpace extends ConcurrentHashMap<String,Object> {

	// Private members
	private String dbType;

	public ServerObjectSpace() {
		super();
	}
	
	@Override
	public Object get( Object key ) {
		return super.get( key );
	}
	
	public String getString( String key ) {
		String rv = null;
		
		if ( containsKey( key ) ) {
			// The value must be an ArrayList of strings, as putString stores; another type fails
			// this cast.
			ArrayList<String> al = (ArrayList<String>)get(key);
			if ( al.size() > 0 ) {
				rv = al.get( 0 );
			} else {
				rv = null;
			}
		} else {
			rv = null;
		}
		
		return rv;
	}
	
	public void putString( String key, String value ) {
		ArrayList<String> al = new ArrayList<String>();
		al.add( value );
		
		put( key , al );
		
	}
	
	public String getInventory() {
		String s, sh = "Object Space Inventory\n" +
		        "OBJECT UUID" + "                          " +
		        "OBJECT CLASS\n";
		
		s = sh + "------------------------------------" + " " + 
				 "----------------------------------------\n";
		 
		// Iteration order is not insertion order; each line is the key, a space, then the value's
		// class name.
		for ( String key : keySet() ) {
			Object o = get( key );
			s = s + key + " " + (o == null ? "null" : o.getClass().getName()) + "\n";
				 
		}
		
		return s;
		
	}
	
}
