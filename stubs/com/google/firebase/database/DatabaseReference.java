// Stand-in for Firebase Realtime Database (not served here): a path; answers on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path + "/" + pathString);
    }

    /**
     * Stores the object whole under this path, unlike Firebase, which writes its fields as
     * children.
     */
    public void setValue(Object value) {
        database.values.put(path, value);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onDataChange(new DataSnapshot(path, new HashMap<>(database.values))));
    }
}
