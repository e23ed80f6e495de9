// Stand-in for Realm Java (not served here): only the members this app calls; own code.
package io.realm;

import java.io.File;

public class RealmConfiguration {
    final String name;
    final long schemaVersion;
    final Realm.Transaction initialData;
    private final String path;

    RealmConfiguration(Builder builder) {
        name = builder.name;
        schemaVersion = builder.schemaVersion;
        initialData = builder.initialData;
        path = new File(Realm.filesDir(), name).getAbsolutePath();
    }

    public String getPath() {
        return path;
    }

    public static class Builder {
        private String name = "default.realm";
        private long schemaVersion;
        private Realm.Transaction initialData;

        public Builder() {
            Realm.filesDir();
        }

        /**
         * Unlike Realm, which throws IllegalArgumentException for a null or empty file name, this
         * stub accepts any name.
         */
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder initialData(Realm.Transaction transaction) {
            this.initialData = transaction;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
