// Stand-in for firebase-auth's phone sign-in (com.google.firebase.auth), which no registry serves.
// A verification id with the code the user typed.
package com.google.firebase.auth;

public class PhoneAuthCredential {
    PhoneAuthCredential() {
    }
}
