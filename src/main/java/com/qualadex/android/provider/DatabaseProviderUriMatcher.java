package com.qualadex.android.provider;

import android.content.UriMatcher;
import android.net.Uri;
import android.util.SparseArray;

/**
 * Simplified UriMatcher class that builds an UriMatcher from DatabaseUriEnum and handles match operation
 * Returns a more useful data type (DatabaseUriEnum)
 */
public class DatabaseProviderUriMatcher {
    private UriMatcher mUriMatcher;
    private SparseArray<DatabaseUriEnum> mEnumsMap;

    public DatabaseProviderUriMatcher() {
        mEnumsMap = new SparseArray<>();
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        buildUriMatcher();
    }

    /**
     * Iterate over defined uris in DatabaseUriEnum and add them to the uri matcher
     * Build also map for mapping uri code to the appropriate enum
     */
    private void buildUriMatcher() {
        // Must equal the provider's authority; URIs with any other authority never match.
        final String authority = "com.gwhizmobile.langemedicalflashcards.pathology.provider.DatabaseProvider";

        DatabaseUriEnum[] uris = DatabaseUriEnum.values();
        for(int i = 0; i < uris.length; i++) {
            mUriMatcher.addURI(authority, uris[i].path, uris[i].code);
        }
        buildEnumsMap();
    }

    /**
     * Build map for easy retrieval of DatabaseUriEnum entries based on code
     */
    private void buildEnumsMap() {
        DatabaseUriEnum[] uris = DatabaseUriEnum.values();
        for(int i = 0; i < uris.length; i++) {
            // Codes must be unique: a repeated code replaces the earlier enum here, so matchCode
            // returns the later one.
            mEnumsMap.put(uris[i].code, uris[i]);
        }
    }

    /**
     * Match uri with uri matcher and return corresponding enum
     * @param uri uri to match in uri matcher
     * @return corresponding enum
     */
    public DatabaseUriEnum matchUri(Uri uri) {
        // An unmatched URI yields NO_MATCH (-1), which no entry uses, so matchCode throws.
        final int code = mUriMatcher.match(uri);
        try{
            return matchCode(code);
        } catch (UnsupportedOperationException e){
            throw new UnsupportedOperationException("Unknown uri " + uri);
        }
    }

    /**
     * Return enum with corresponding code
     * @param code uri code to get the enum for
     * @return  corresponding enum
     */
    public DatabaseUriEnum matchCode(int code) {
        final DatabaseUriEnum scheduleUriEnum = mEnumsMap.get(code);
        if (scheduleUriEnum != null) {
            return scheduleUriEnum;
        } else {
            throw new UnsupportedOperationException("Unknown uri with code " + code);
        }
    }
}
