// Stand-in for firebase-auth's phone sign-in (com.google.firebase.auth), which no registry serves.
// No code is ever sent on this host, so no credential matches one and sign-in always fails.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                "The verification code does not match any code sent: phone sign-in is not available here"));
    }
}
