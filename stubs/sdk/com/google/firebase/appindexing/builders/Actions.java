// Stand-in for firebase-appindexing (com.google.firebase.appindexing), which no registry serves.
// Makes user actions.
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Action;

public final class Actions {
    private Actions() {
    }

    /** The user views the content named name at url. */
    public static Action newView(String name, String url) {
        return new Action(name, url);
    }
}
