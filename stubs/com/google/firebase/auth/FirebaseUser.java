// Stand-in for Firebase Auth's com.google.firebase.auth.FirebaseUser: the local anonymous user
// that FirebaseAuth.signInAnonymously() creates.
package com.google.firebase.auth;

public class FirebaseUser {

    FirebaseUser() {
    }
}
