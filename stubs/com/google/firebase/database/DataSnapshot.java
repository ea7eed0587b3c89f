// Stand-in for Firebase Realtime Database (not served here): a path as it was read.
package com.google.firebase.database;

import java.util.Map;

public class DataSnapshot {

    private final String path;
    private final Map<String, Object> values;

    DataSnapshot(String path, Map<String, Object> values) {
        this.path = path;
        this.values = values;
    }

    public boolean exists() {
        for (String key : values.keySet()) {
            if (key.equals(path) || key.startsWith(path + "/")) {
                return true;
            }
        }
        return false;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(this.path + "/" + path, values);
    }

    /**
     * A path holding only children gives null, unlike Firebase's map of them.
     */
    public Object getValue() {
        return values.get(path);
    }
}
