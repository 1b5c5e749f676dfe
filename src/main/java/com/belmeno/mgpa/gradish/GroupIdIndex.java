/*
 * Maps group names to lists of integer ids, read from a JSON object whose keys name groups and
 * whose values are int arrays. findKeyById then tells which group holds a given id. It returns
 * null until loadFromJson has run.
 */
package com.belmeno.mgpa.gradish;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupIdIndex {
    private HashMap<String, ArrayList<Integer>> idGroups;

    public String findKeyById(String id) {
        if(idGroups == null)
            return null;
        // A non-numeric id throws NumberFormatException. An id listed under several keys yields
        // whichever key the HashMap iterates first.
        int iid = Integer.parseInt(id);
        Iterator<Map.Entry<String, ArrayList<Integer>>> iterator = idGroups.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<String, ArrayList<Integer>> entry = iterator.next();
            if(entry.getValue().contains(iid))
                return entry.getKey();
        }
        return null;
    }

    public boolean loadFromJson(JSONObject jsonObject) {
        if(jsonObject == null)
            return false;

        try {
            // The old map is replaced before parsing, so a parse failure leaves a partly filled
            // map while returning false. Keys whose arrays are empty are skipped.
            idGroups = new HashMap<String, ArrayList<Integer>>();
            Iterator iterator = jsonObject.keys();
            while(iterator.hasNext()) {
                String key = (String)iterator.next();
                JSONArray value = jsonObject.getJSONArray(key);
                if(value.length() > 0) {
                    ArrayList<Integer> intArray = new ArrayList<Integer>();
                    for(int i=0; i< value.length(); ++i)
                        intArray.add(value.getInt(i));
                    idGroups.put(key, intArray);
                }
            }
            return true;
        }catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
