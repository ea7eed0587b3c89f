// Stand-in for Firebase Realtime Database (not served here); never made.
package com.google.firebase.database;

public class DatabaseError {
}
