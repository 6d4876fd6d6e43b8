/*
 * Stands in for Realm's io.realm.RealmConfiguration (realm-java 2.x). Realm's native engine cannot
 * load on this JVM and no 2.x/3.x artifact is served, so this in-memory version takes its place.
 */
package io.realm;

/**
 * Names a store and where its first rows come from. Realm keeps one store per name for the whole
 * process; nothing is written to disk.
 */
public class RealmConfiguration {

    private final String mName;
    private final long mSchemaVersion;
    private final String mAssetFile;
    private final boolean mDeleteRealmIfMigrationNeeded;

    private RealmConfiguration(Builder builder) {
        mName = builder.mName;
        mSchemaVersion = builder.mSchemaVersion;
        mAssetFile = builder.mAssetFile;
        mDeleteRealmIfMigrationNeeded = builder.mDeleteRealmIfMigrationNeeded;
    }

    String getName() {
        return mName;
    }

    /**
     * The APK asset that fills a new store, or null for a store that starts empty. The asset is
     * JSON: each key is a model's simple class name (Realm's own table name) and holds an array of
     * rows, each an object of the model's stored fields. A link is a nested object, which is stored
     * as a new row, or the primary key of a row of the linked class.
     */
    String getAssetFile() {
        return mAssetFile;
    }

    public static class Builder {

        private String mName = "default.realm";
        private long mSchemaVersion;
        private String mAssetFile;
        private boolean mDeleteRealmIfMigrationNeeded;

        public Builder name(String name) {
            if (name == null || name.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            mName = name;
            return this;
        }

        /**
         * Kept with the configuration only: the in-memory store has no schema to migrate.
         */
        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + schemaVersion);
            }
            mSchemaVersion = schemaVersion;
            return this;
        }

        public Builder assetFile(String assetFile) {
            if (assetFile == null || assetFile.isEmpty()) {
                throw new IllegalArgumentException("A non-empty asset file path must be provided");
            }
            mAssetFile = assetFile;
            return this;
        }

        /**
         * Kept with the configuration only, like schemaVersion.
         */
        public Builder deleteRealmIfMigrationNeeded() {
            mDeleteRealmIfMigrationNeeded = true;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }

}
