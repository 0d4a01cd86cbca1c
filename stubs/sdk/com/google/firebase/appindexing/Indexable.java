// Stand-in for firebase-appindexing (com.google.firebase.appindexing), which no registry serves.
// A piece of content to index: a name and its URL.
package com.google.firebase.appindexing;

public final class Indexable {
    private final String name;
    private final String url;

    private Indexable(String name, String url) {
        this.name = name;
        this.url = url;
    }

    @Override
    public String toString() {
        return name + " " + url;
    }

    public static final class Builder {
        private String name;
        private String url;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Indexable build() {
            return new Indexable(name, url);
        }
    }
}
