// Stand-in for firebase-appindexing (com.google.firebase.appindexing), which no registry serves.
// A user action on a piece of content (a name and its URL).
package com.google.firebase.appindexing;

public final class Action {
    private final String name;
    private final String url;

    public Action(String name, String url) {
        this.name = name;
        this.url = url;
    }

    @Override
    public String toString() {
        return name + " " + url;
    }
}
