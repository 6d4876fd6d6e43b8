package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * Image row from the "images" API path. Flashcards, cases and mnemonics refer to images by id
 * through their own link rows; the bitmap itself is downloaded from url during the content sync.
 */
@Api(path = "images")
public class ImageAsset extends BaseAsset {

    @Expose
    private String name;

    @Expose
    private int number;

    @Expose
    private String url;

    /**
     * Whether BitmapLoader may use a copy already in storage. Only an image opened straight from a
     * URL turns this off. It is neither exposed nor written to the database.
     */
    private boolean loadFromStorage = true;

    public ImageAsset() {
        super();
    }

    /**
     * Reads only the columns present in the cursor. On the joined link-table URIs, "id" is the
     * image id.
     */
    public ImageAsset(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("name");
        if (index != -1) {
            name = cursor.getString(index);
        }

        index = cursor.getColumnIndex("number");
        if (index != -1) {
            number = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("url");
        if (index != -1) {
            url = cursor.getString(index);
        }
    }

    /**
     * Images travel in fragment arguments, so the parcel carries everything the dialogs and
     * BitmapLoader read. Must read exactly what writeToParcel writes, in the same order.
     */
    public ImageAsset(Parcel in) {
        super(in);

        name = in.readString();
        number = in.readInt();
        url = in.readString();
        loadFromStorage = in.readInt() == 1;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Images.CONTENT_URI;
    }

    /**
     * Only the image row. The link rows are written by the flashcards, cases and mnemonics that
     * refer to the image.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        final Uri imagesUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());
        operations.add(ContentProviderOperation.newInsert(imagesUri).withValues(getContentValues()).build());

        return operations;
    }

    /**
     * Removes the image row and every link row with this image_id, so no flashcard, case or
     * mnemonic keeps pointing at it.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Delete Image.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection(ID + "=?", new String[]{String.valueOf(id)})
                .build());

        // Delete Flashcards Images.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.FlashcardsImages.CONTENT_URI))
                .withSelection("image_id=?", new String[]{String.valueOf(id)})
                .build());

        // Delete Cases Images.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.CasesImages.CONTENT_URI))
                .withSelection("image_id=?", new String[]{String.valueOf(id)})
                .build());

        // Delete Mnemonics Images.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.MnemonicsImages.CONTENT_URI))
                .withSelection("image_id=?", new String[]{String.valueOf(id)})
                .build());

        return operations;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(name);
        dest.writeInt(number);
        dest.writeString(url);
        dest.writeInt(loadFromStorage ? 1 : 0);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("number", number);
        values.put("url", url);
        return values;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isLoadFromStorage() {
        return loadFromStorage;
    }

    public void setLoadFromStorage(boolean loadFromStorage) {
        this.loadFromStorage = loadFromStorage;
    }

    public static final Parcelable.Creator<ImageAsset> CREATOR = new Parcelable.Creator<ImageAsset>() {
        @Override
        public ImageAsset createFromParcel(Parcel in) {
            return new ImageAsset(in);
        }

        @Override
        public ImageAsset[] newArray(int size) {
            return new ImageAsset[size];
        }
    };

    /**
     * No file descriptors are written. A non-zero value here would set CONTENTS_FILE_DESCRIPTOR for
     * odd ids and make a Bundle holding the image refuse to leave the process.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
