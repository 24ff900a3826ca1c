/*
 * Wraps a Map, a HashMap by default, and offers put, remove and a per-entry callback. A map passed
 * in is held and returned by reference.
 */
package com.obbelia.langwrapper;

import com.obbelia.function.FBiConsumer;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.MapUtils;

public class WMap<K,V>{

    private Map<K,V> oriMap = new HashMap<>();

    public WMap(){

    }


    public WMap(Map<K,V> oriMap){
        this.oriMap = oriMap;
    }

    public static <V1,K1> WMap<K1,V1> of(Map<K1,V1> oriMap){
        return new WMap<K1,V1>(oriMap);
    }


    public Map<K,V> get(){
        return oriMap;
    }

    public V put(K k, V v){
        return oriMap.put(k,v);
    }

    public void putAll(Map<K, V> map){
        oriMap.putAll(map);
    }

    public V remove(K k){
        return oriMap.remove(k);
    }

    public void consume(FBiConsumer<K, V> biConsumer){
        if (isEmpty()) {
            return;
        }
        // Entries come in the map's own iteration order, which a HashMap does not fix. The
        // callback must not add or remove keys of a HashMap during the loop, or its iterator
        // throws ConcurrentModificationException.
        Set<Map.Entry<K, V>> entries = oriMap.entrySet();
        for (Map.Entry<K, V> entry : entries) {
            biConsumer.consume(entry.getKey(), entry.getValue());
        }
    }

    public Boolean isEmpty(){
        return MapUtils.isEmpty(this.oriMap);
    }

}
