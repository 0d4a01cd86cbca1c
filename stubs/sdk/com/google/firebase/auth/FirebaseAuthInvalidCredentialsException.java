// Stand-in for firebase-auth's phone sign-in (com.google.firebase.auth), which no registry serves.
// Raised when a credential (such as a typed code) is not valid.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidCredentialsException extends FirebaseException {
    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
