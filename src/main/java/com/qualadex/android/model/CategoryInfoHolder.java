/*
 * Groups a list of CategoryInfo rows with totals across them, a selected state filter and its
 * text, so a screen can receive the whole set as one Parcelable. The all* fields hold aggregate
 * counts, split into total and purchased, for unanswered, red, yellow, green and saved answers,
 * plus combined quiz and streak figures. writeToParcel and the Parcel constructor use one fixed
 * order that both must keep.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;

public class CategoryInfoHolder implements Parcelable {

    /**
     * Integer codes for the state field; its default of 0 matches ALL.
     */
    public static class State {
        public static final int ALL = 0;
        public static final int RED = 1;
        public static final int YELLOW = 2;
        public static final int GREEN = 3;
        public static final int SAVED = 4;
    }

    public int state = 0;
    /**
     * Not written to the parcel, so a parcelled holder comes back with display false.
     */
    public boolean display;
    public ArrayList<CategoryInfo> categoryInfoList = new ArrayList<>();
    public String selectedText = "";
    public int allUnansweredTotal = 0;
    public int allRedTotal = 0;
    public int allYellowTotal = 0;
    public int allGreenTotal = 0;
    public int allSavedTotal = 0;
    public int allSavedRedTotal = 0;
    public int allSavedYellowTotal = 0;
    public int allSavedGreenTotal = 0;
    public int allUnansweredPurchased = 0;
    public int allRedPurchased = 0;
    public int allYellowPurchased = 0;
    public int allGreenPurchased = 0;
    public int allSavedPurchased = 0;
    public int allSavedRedPurchased = 0;
    public int allSavedYellowPurchased = 0;
    public int allSavedGreenPurchased = 0;
    public int quizTotal = 0;
    public int quizCompleted = 0;
    public int allCorrect;
    public int allIncorrect;
    public long allTime;
    public int allLongestStreak;

    /**
     * Every count starts at 0 and the list starts empty.
     */
    public CategoryInfoHolder(int state, String selectedText) {
        this.state = state;
        this.selectedText = selectedText;
    }

    /**
     * Reads in the same order writeToParcel writes: list, state, text, then each total with its
     * purchased twin. The unanswered and saved groups come before red, yellow and green, and the
     * quiz and streak figures come last.
     */
    public CategoryInfoHolder(Parcel in) {
        // Rows are rebuilt through CategoryInfo.CREATOR, so list elements come back as plain
        // CategoryInfo.
        categoryInfoList = in.createTypedArrayList(CategoryInfo.CREATOR);
        state = in.readInt();
        selectedText = in.readString();
        allUnansweredTotal = in.readInt();
        allUnansweredPurchased = in.readInt();
        allSavedTotal = in.readInt();
        allSavedPurchased = in.readInt();
        allSavedRedTotal = in.readInt();
        allSavedRedPurchased = in.readInt();
        allSavedYellowTotal = in.readInt();
        allSavedYellowPurchased = in.readInt();
        allSavedGreenTotal = in.readInt();
        allSavedGreenPurchased = in.readInt();
        allRedTotal = in.readInt();
        allRedPurchased = in.readInt();
        allYellowTotal = in.readInt();
        allYellowPurchased = in.readInt();
        allGreenTotal = in.readInt();
        allGreenPurchased = in.readInt();
        quizTotal = in.readInt();
        quizCompleted = in.readInt();
        allCorrect = in.readInt();
        allIncorrect = in.readInt();
        // allTime is a long and must be read with readLong to keep the remaining positions
        // aligned.
        allTime = in.readLong();
        allLongestStreak = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(categoryInfoList);
        dest.writeInt(state);
        dest.writeString(selectedText);
        dest.writeInt(allUnansweredTotal);
        dest.writeInt(allUnansweredPurchased);
        dest.writeInt(allSavedTotal);
        dest.writeInt(allSavedPurchased);
        dest.writeInt(allSavedRedTotal);
        dest.writeInt(allSavedRedPurchased);
        dest.writeInt(allSavedYellowTotal);
        dest.writeInt(allSavedYellowPurchased);
        dest.writeInt(allSavedGreenTotal);
        dest.writeInt(allSavedGreenPurchased);
        dest.writeInt(allRedTotal);
        dest.writeInt(allRedPurchased);
        dest.writeInt(allYellowTotal);
        dest.writeInt(allYellowPurchased);
        dest.writeInt(allGreenTotal);
        dest.writeInt(allGreenPurchased);
        dest.writeInt(quizTotal);
        dest.writeInt(quizCompleted);
        dest.writeInt(allCorrect);
        dest.writeInt(allIncorrect);
        dest.writeLong(allTime);
        dest.writeInt(allLongestStreak);
    }

    @Override
    public String toString() {
        // Serializes the holder and its whole category tree to JSON with a new Gson instance.
        return new Gson().toJson(this);
    }

    public static final Creator<CategoryInfoHolder> CREATOR = new Creator<CategoryInfoHolder>() {
        @Override
        public CategoryInfoHolder createFromParcel(Parcel in) {
            return new CategoryInfoHolder(in);
        }

        @Override
        public CategoryInfoHolder[] newArray(int size) {
            return new CategoryInfoHolder[size];
        }
    };
}
