/*
 * Wraps AsyncQueryHandler so a caller receives one kind of completion event. Each constructor
 * stores exactly one listener in a WeakReference, and the matching override forwards the result
 * only if that listener is set and still reachable; results of other operation kinds are dropped.
 * Weak references keep the handler from holding an activity or fragment alive, but the caller must
 * keep its own strong reference or results are lost. Query cursors are closed right after the
 * listener returns.
 */
package com.qualadex.android;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.lang.ref.WeakReference;

public class QueryHandler extends AsyncQueryHandler {

    /**
     * At most one of these four is non-null, chosen by the constructor used.
     */
    private WeakReference<OnInsertCompleteCallback> mInsertListener;
    private WeakReference<OnQueryCompleteCallback> mQueryListener;
    private WeakReference<OnUpdateCompleteCallback> mUpdateListener;
    private WeakReference<OnDeleteCompleteCallback> mDeleteListener;

    public interface OnInsertCompleteCallback {
        void onInsertComplete(int token, Object cookie, Uri uri);
    }

    public interface OnQueryCompleteCallback {
        void onQueryComplete(int token, Object cookie, Cursor cursor);
    }

    public interface OnUpdateCompleteCallback {
        void onUpdateComplete(int token, Object cookie, int result);
    }

    public interface OnDeleteCompleteCallback {
        void onDeleteComplete(int token, Object cookie, int result);
    }

    /**
     * A handler built this way reports only inserts; other operations started on it complete
     * silently.
     */
    public QueryHandler(ContentResolver cr, OnInsertCompleteCallback l) {
        super(cr);
        mInsertListener = new WeakReference<>(l);
    }

    public QueryHandler(ContentResolver cr, OnQueryCompleteCallback l) {
        super(cr);
        mQueryListener = new WeakReference<>(l);
    }

    public QueryHandler(ContentResolver cr, OnUpdateCompleteCallback l) {
        super(cr);
        mUpdateListener = new WeakReference<>(l);
    }

    public QueryHandler(ContentResolver cr, OnDeleteCompleteCallback l) {
        super(cr);
        mDeleteListener = new WeakReference<>(l);
    }

    @Override
    protected void onInsertComplete(int token, Object cookie, Uri uri) {
        if (mInsertListener != null && mInsertListener.get() != null) {
            mInsertListener.get().onInsertComplete(token, cookie, uri);
        }
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        if (mQueryListener != null && mQueryListener.get() != null) {
            // The listener must read the cursor before returning, since it is closed immediately
            // afterwards.
            mQueryListener.get().onQueryComplete(token, cookie, cursor);
        }
        // always close cursor from the query handler
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    protected void onUpdateComplete(int token, Object cookie, int result) {
        if (mUpdateListener != null && mUpdateListener.get() != null) {
            mUpdateListener.get().onUpdateComplete(token, cookie, result);
        }
    }

    @Override
    protected void onDeleteComplete(int token, Object cookie, int result) {
        if (mDeleteListener != null && mDeleteListener.get() != null) {
            mDeleteListener.get().onDeleteComplete(token, cookie, result);
        }
    }
}
