// Stand-in for firebase-appindexing (com.google.firebase.appindexing), which no registry serves.
// This host has no on-device search index to feed, so updates and removals complete at once.
package com.google.firebase.appindexing;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAppIndex {
    private static final FirebaseAppIndex INSTANCE = new FirebaseAppIndex();

    private FirebaseAppIndex() {
    }

    public static FirebaseAppIndex getInstance() {
        return INSTANCE;
    }

    public Task<Void> update(Indexable... indexables) {
        return Tasks.forResult(null);
    }

    public Task<Void> remove(String... urls) {
        return Tasks.forResult(null);
    }
}
