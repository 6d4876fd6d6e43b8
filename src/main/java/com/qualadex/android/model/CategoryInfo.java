/*
 * Holds per-category statistics for display: the wrapped CategoryAsset, an optional purchase
 * order, answer counts by colour, saved counts and quiz figures. Child categories nest in
 * subcategoryInfos to form a tree. It passes between components as a Parcelable that writes and
 * reads the same fields in the same order, and it prints itself as JSON. Although it extends
 * BaseAsset, it writes no base fields to the parcel and returns null from every database method,
 * so it is never persisted through content-provider operations.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;

public class CategoryInfo extends BaseAsset {

    /**
     * Nested children. Each is itself a CategoryInfo, so the statistics form a tree of any depth.
     */
    public ArrayList<CategoryInfo> subcategoryInfos = new ArrayList<>();
    public String label;
    public CategoryAsset categoryAsset = new CategoryAsset();
    public PurchaseOrderAsset purchaseOrder = null;
    public int unansweredTotal = 0;
    public int unansweredPurchased = 0;
    public int red = 0;
    public int redPurchased = 0;
    public int yellow = 0;
    public int yellowPurchased = 0;
    public int green = 0;
    public int greenPurchased = 0;
    public int saved = 0;
    public int savedPurchased = 0;
    public int savedRed = 0;
    public int savedYellow = 0;
    public int savedGreen = 0;
    public long time = 0;
    public int correct = 0;
    public int incorrect = 0;
    public int quizTotal = 0;
    public int quizFreeTotal = 0;
    public int quizCompleted = 0;
    public int longestStreak = 0;
    public boolean purchased = false;

    public String navigationDestination;

    /**
     * Reads in exactly the order writeToParcel writes, so the saved counts come before the red,
     * yellow and green counts even though the fields are declared the other way. label and
     * navigationDestination are not read.
     */
    protected CategoryInfo(Parcel in) {
        // Children are rebuilt through this class's own CREATOR, so a subclass instance in the
        // list comes back as a plain CategoryInfo.
        subcategoryInfos = in.createTypedArrayList(CREATOR);
        categoryAsset = in.readParcelable(CategoryAsset.class.getClassLoader());
        unansweredTotal = in.readInt();
        unansweredPurchased = in.readInt();
        saved = in.readInt();
        savedPurchased = in.readInt();
        savedRed = in.readInt();
        savedYellow = in.readInt();
        savedGreen = in.readInt();
        red = in.readInt();
        redPurchased = in.readInt();
        yellow = in.readInt();
        yellowPurchased = in.readInt();
        green = in.readInt();
        greenPurchased = in.readInt();
        purchased = in.readByte() != 0;
        time = in.readLong();
        correct = in.readInt();
        incorrect = in.readInt();
        quizTotal = in.readInt();
        quizFreeTotal = in.readInt();
        quizCompleted = in.readInt();
        longestStreak = in.readInt();
        purchaseOrder = in.readParcelable(PurchaseOrderAsset.class.getClassLoader());
    }

    public CategoryInfo() {
    }

    public CategoryInfo(CategoryAsset asset) {
        this.categoryAsset = asset;
    }

    /**
     * Shares the asset and purchase order references rather than copying them. The counters, label
     * and subcategory list start fresh.
     */
    public CategoryInfo(CategoryInfo copy) {
        this.categoryAsset = copy.categoryAsset;
        this.purchaseOrder = copy.purchaseOrder;
        this.navigationDestination = copy.navigationDestination;
    }

    @Override
    public String toString() {
        // Builds a new Gson on each call and serializes every non-transient field, nested
        // subcategories included.
        return new Gson().toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(subcategoryInfos);
        dest.writeParcelable(categoryAsset, flags);
        dest.writeInt(unansweredTotal);
        dest.writeInt(unansweredPurchased);
        dest.writeInt(saved);
        dest.writeInt(savedPurchased);
        dest.writeInt(savedRed);
        dest.writeInt(savedYellow);
        dest.writeInt(savedGreen);
        dest.writeInt(red);
        dest.writeInt(redPurchased);
        dest.writeInt(yellow);
        dest.writeInt(yellowPurchased);
        dest.writeInt(green);
        dest.writeInt(greenPurchased);
        // Stored as one byte and read back as true for any nonzero value.
        dest.writeByte((byte) (purchased ? 1 : 0));
        dest.writeLong(time);
        dest.writeInt(correct);
        dest.writeInt(incorrect);
        dest.writeInt(quizTotal);
        dest.writeInt(quizFreeTotal);
        dest.writeInt(quizCompleted);
        dest.writeInt(longestStreak);
        // A null purchase order is allowed; readParcelable returns null for it.
        dest.writeParcelable(purchaseOrder, flags);
    }

    @Override
    public Uri getDatabaseUri() {
        return null;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        return null;
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        return null;
    }

    public static final Parcelable.Creator<CategoryInfo> CREATOR = new Parcelable.Creator<CategoryInfo>() {
        @Override
        public CategoryInfo createFromParcel(Parcel in) {
            return new CategoryInfo(in);
        }

        @Override
        public CategoryInfo[] newArray(int size) {
            return new CategoryInfo[size];
        }
    };
}
