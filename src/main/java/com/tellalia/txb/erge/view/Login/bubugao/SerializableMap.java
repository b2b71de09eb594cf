/*
 * Wraps a string HashMap in a Serializable class so it travels as one Intent extra; getMap returns
 * the live map, so changes made through it write through.
 */
package com.tellalia.txb.erge.view.Login.bubugao;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SerializableMap implements Serializable {
    private Map<String,String> map;
    public SerializableMap(){
        map = new HashMap<>();
    }

    public void put(String key,String value){
        map.put(key,value);
    }

    public Map<String,String> getMap(){
        return map;
    }
}
