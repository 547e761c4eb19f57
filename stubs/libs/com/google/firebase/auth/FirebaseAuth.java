/*
 * Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Authentication, a sign-in service
 * this build cannot use). Plain stand-in with the members the app calls: nobody is ever signed in
 * through it, so signing out has nothing to undo.
 */
package com.google.firebase.auth;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public void signOut() {
    }
}
