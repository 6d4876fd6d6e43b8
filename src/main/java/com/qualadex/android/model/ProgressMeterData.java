/*
 * Tracks a status code for each question in a progress meter and keeps running counts of how many
 * questions hold the green, yellow or red status defined by FlashcardStatus. The status array is
 * seeded with one value, and setStatus moves a question between buckets so the counts never need a
 * full recount. A status that matches none of the three colours counts as unanswered. The object
 * travels between components as a Parcel and prints as JSON.
 */
package com.qualadex.android.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

public class ProgressMeterData implements Parcelable {

    private int green = 0;

    private int yellow = 0;

    private int red = 0;

    private int[] questions;

    private int offset;

    /**
     * Fills every slot with the same status but leaves the counters at zero; the public
     * constructor sets the matching counter afterwards.
     */
    private ProgressMeterData(int size, int status) {
        questions = new int[size];

        for (int i = 0; i < size; i++) {
            questions[i] = status;
        }
    }

    public ProgressMeterData(Parcel source) {
        questions = source.createIntArray();
        green = source.readInt();
        yellow = source.readInt();
        red = source.readInt();
        offset = source.readInt();
    }

    /**
     * Only the bucket matching the starting status gets size. For example, size 10 with a status
     * matching none of the colours leaves all counters at zero, so getUnanswered returns 10.
     */
    public ProgressMeterData(Context context, int size, int status) {
        this(size, status);

        FlashcardStatus states = FlashcardStatus.getInstance(context);

        if (status == states.green) {
            green = size;
        } else if (status == states.red) {
            red = size;
        } else if (status == states.yellow) {
            yellow = size;
        }
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Position must lie within the array or an index exception is thrown. For example, an old
     * status of red and a new status of green decrement red and increment green, while setting the
     * same status changes no count.
     */
    public void setStatus(Context context, int position, int status) {
        FlashcardStatus states = FlashcardStatus.getInstance(context);

        int old = this.questions[position];

        if (old != status) {
            if (old == states.green) {
                green--;
            } else if (old == states.red) {
                red--;
            } else if (old == states.yellow) {
                yellow--;
            }

            if (status == states.green) {
                green++;
            } else if (status == states.red) {
                red++;
            } else if (status == states.yellow) {
                yellow++;
            }
        }

        questions[position] = status;
    }

    public int getUnanswered() {
        // Derived from the counters, so it stays correct only while every status change goes
        // through setStatus.
        return questions.length - (red + yellow + green);
    }

    public int getGreen() {
        return green;
    }

    public int getYellow() {
        return yellow;
    }

    public int getRed() {
        return red;
    }

    public int getOffset() {
        return offset;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly, or values come back in
        // the wrong fields.
        dest.writeIntArray(questions);
        dest.writeInt(green);
        dest.writeInt(yellow);
        dest.writeInt(red);
        dest.writeInt(offset);
    }

    @Override
    public String toString() {
        // Serializes all fields, including the questions array and offset, as JSON.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static final Parcelable.Creator<ProgressMeterData> CREATOR = new Parcelable.Creator<ProgressMeterData>() {
        @Override
        public ProgressMeterData createFromParcel(Parcel source) {
            return new ProgressMeterData(source);
        }

        @Override
        public ProgressMeterData[] newArray(int size) {
            return new ProgressMeterData[size];
        }
    };
}
