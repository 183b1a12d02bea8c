// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth) in stubs/.
package com.google.firebase.auth;

public class FirebaseUser {

    private final String email;

    FirebaseUser(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
