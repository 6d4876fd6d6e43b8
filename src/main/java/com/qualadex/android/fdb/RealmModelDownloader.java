/*
 * Lets a model class fetch its own remote rows and write them into an already open Realm.
 */
package com.qualadex.android.fdb;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import io.realm.Realm;

public interface RealmModelDownloader {

    @WorkerThread
    void downloadAndSaveModel(@NonNull Context context, @NonNull Realm realm);

}
