/*
 * Keeps every value given for a key, in the order given, instead of replacing the previous one.
 * putDuplicate appends to the key's existing list, or starts a new one-element ArrayList the first
 * time a key is seen. Keys keep the position of their first insertion.
 */
package com.fenvenex.utilities.dataobjects;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class DuplicateKeysLinkedHashMap<K, V> extends LinkedHashMap<K, List<V>> {

    public void putDuplicate(K key, V value) {
        if (containsKey(key)) {
            get(key).add(value);  // Values are stored in a List
        } else {
            List<V> values = new ArrayList<>();
            values.add(value);
            put(key, values);
        }
    }

    @Override
    public Set<K> keySet() {
        return super.keySet();
    }

    @Override
    public List<V> get(Object key) {
        return super.get(key);
    }

    /**
     * Prints "apple: [red, green]" and then "banana: [yellow]", because the second apple value
     * joins the first key's list rather than adding a new entry.
     */
    public static void main(String[] args) {
        DuplicateKeysLinkedHashMap<String, String> map = new DuplicateKeysLinkedHashMap<>();

        map.putDuplicate("apple", "red");
        map.putDuplicate("banana", "yellow");
        map.putDuplicate("apple", "green");

        for (String key : map.keySet()) {
            System.out.println(key + ": " + map.get(key));
        }
    }
}
