/*
 * A LinkedHashMap whose String keys are lowercased by put, putAll, putIfAbsent, get, getOrDefault,
 * containsKey and remove, so "Foo" and "foo" name one entry; non-String keys are used unchanged,
 * and insertion order is kept.
 */
package com.zoho.iam.cache.entity;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 
 * This is the Map which holds the key as case insensitive string
 *
 * @param <K>
 * @param <V>
 */
public class CaseInsensitiveKeyMap<K, V> extends LinkedHashMap<K , V> {
    
    private static final long serialVersionUID = 8522285426234146465L;
    /**
     * Constructor of this class 
     */
    public CaseInsensitiveKeyMap() {
    }
    
    /**
     * Constructor of this class 
     * @param size
     */
    public CaseInsensitiveKeyMap(int size) {
        super(size);
    }
    
    @Override
    public boolean containsKey(Object key) {
        return super.containsKey(getKey(key));
    }
    
    /**
     * This method used to convert key to lowercase
     * @param key
     * @return
     */
    public static Object getKey(Object key) {
        if(key == null) return null;
        // Lowercasing uses the default locale, as String.toLowerCase() does.
        return key instanceof String ? ((String)key).toLowerCase() : key; 
    }
    
    @Override
    public V put(Object key, Object value) {
        // The key is stored already lowercased, so keySet() and entrySet() expose lowercase keys.
        return super.put((K)getKey(key), (V)value);
    }
    
    @Override
    public V get(Object key) {
        return super.get(getKey(key));
    }

    @Override
    public V remove(Object key) {
        return super.remove(getKey(key));
    }

    @Override
    public V getOrDefault(Object key, V defaultValue) {
        return super.getOrDefault(getKey(key), defaultValue);
    }

    @Override
    public V putIfAbsent(K key, V value) {
        return super.putIfAbsent((K)getKey(key), value);
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }
    
    /**
     * This method used to generate the Case-insensitive map with String as key.
     * @param map
     * @return
     */
    public static CaseInsensitiveKeyMap cloneToCaseInsensitiveKeyMap(Map map) {
        // A null source yields an empty map rather than an exception.
        if(map == null) return new CaseInsensitiveKeyMap();
        CaseInsensitiveKeyMap cimap = new CaseInsensitiveKeyMap(map.size());
        Iterator itr = map.entrySet().iterator(); 
        while(itr.hasNext()) {
            Map.Entry next = (Map.Entry) itr.next();
            // Keys differing only in case collapse to one entry and the later one wins, e.g.
            // {"A"=1, "a"=2} iterated in that order becomes {"a"=2}.
            cimap.put(next.getKey() instanceof String ? ((String)next.getKey()).toLowerCase() : next.getKey(), next.getValue());
        }
        return cimap;
    }
}
