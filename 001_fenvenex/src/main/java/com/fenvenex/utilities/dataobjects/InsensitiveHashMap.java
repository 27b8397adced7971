/*
 * Makes String keys case-insensitive by upper-casing them in put, get and containsKey, so "Name",
 * "name" and "NAME" all reach one entry. Keys of any other type pass through unchanged.
 */
package com.fenvenex.utilities.dataobjects;

import java.util.HashMap;
import java.util.Set;

public class InsensitiveHashMap<K,V> extends HashMap {

    public Object get(Object _key) {
        if( _key instanceof String ) {
            String k = (String)_key;
            k = k.toUpperCase();
            return super.get(k);
        } else {
            return super.get(_key);
        }
    }

    public boolean containsKey(Object _key) {
        if( _key instanceof String ) {
            String k = (String)_key;
            k = k.toUpperCase();
            return super.containsKey(k);
        } else {
            return super.containsKey(_key);
        }
    }

    public Object put(Object _key, Object value)  {
        if( _key instanceof String ) {
            String k = (String)_key;
            k = k.toUpperCase();
            return super.put(k,value);
        } else {
            return super.put(_key,value);
        }
    }

    /**
     * Returns the stored upper-cased forms, so after put("abc", 1) the key set holds "ABC", not
     * "abc".
     */
    public Set<K> keySet() {
        return super.keySet();
    }

}
