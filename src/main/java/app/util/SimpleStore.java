/*
 * A small ordered map built on two parallel lists.
 */
package app.util;

import java.util.ArrayList;
import java.util.List;

/**
 * String keys and values kept in insertion order. Putting an existing key replaces its value in
 * place.
 */
public class SimpleStore {

    /**
     * keys and values stay the same length, and a key's value sits at the same index.
     */
    private List<String> keys = new ArrayList<String>();
    private List<String> values = new ArrayList<String>();

    public void put(String key, String value) {
        // Lookup is a linear equals scan, so a null key is found too.
        int i = keys.indexOf(key);
        if (i >= 0) {
            values.set(i, value);
        }
        else {
            keys.add(key);
            values.add(value);
        }
    }

    public void clear() {
        keys.clear();
        values.clear();
    }

    public int count() {
        return keys.size();
    }

    public int size() {
        return keys.size();
    }

    /**
     * index runs from 0 to size minus 1; ArrayList.get throws IndexOutOfBoundsException outside
     * that range.
     */
    public String valueAt(int index) {
        return values.get(index);
    }
}
