// Stand-in for firebase-auth's phone sign-in (com.google.firebase.auth), which no registry serves.
// The result of a sign-in; none succeeds here.
package com.google.firebase.auth;

public interface AuthResult {
}
