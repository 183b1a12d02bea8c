// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth) in stubs/.
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    /** Null while no one is signed in. */
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Not a Firebase member: the app never signs in to Firebase, so a test gives the session this way. */
    public void signIn(String email) {
        currentUser = new FirebaseUser(email);
    }

    public void signOut() {
        currentUser = null;
    }
}
