/*
 * Gives String keys case-insensitive lookup while keeping insertion order. put, get and
 * containsKey upper-case any String key before reaching the map, and keys of any other type pass
 * through unchanged.
 */
package com.fenvenex.utilities.dataobjects;

import java.util.LinkedHashMap;
import java.util.Set;

public class InsensitiveLinkedHashMap<K,V> extends LinkedHashMap {

    public boolean containsKey(Object _key) {
        if( _key instanceof String ) {
            String k = (String)_key;
            k = k.toUpperCase();
            return super.containsKey(k);
        } else {
            return super.containsKey(_key);
        }
    }

    /**
     * put("id", 1) followed by put("ID", 2) updates the single entry "ID", and that entry keeps
     * its first insertion position.
     */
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
     * The cast to V is unchecked and returns whatever put stored under the upper-cased key.
     */
    public V get(Object _key) {
        if( _key instanceof String ) {
            String k = (String)_key;
            k = k.toUpperCase();
            return (V)super.get(k);
        } else {
            return (V)super.get(_key);
        }
    }

    public Set<K> keySet() {
        return super.keySet();
    }

}
