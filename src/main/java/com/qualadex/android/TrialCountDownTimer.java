/*
 * Ticks once per second and hands subclasses the remaining time as an hours:minutes:seconds string
 * through updateTimerView; onFinish is left to subclasses.
 */
package com.qualadex.android;

import android.os.CountDownTimer;
import android.support.annotation.NonNull;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

public abstract class TrialCountDownTimer extends CountDownTimer {

    static final DecimalFormat mDecimalFormat = new DecimalFormat("00");

    public TrialCountDownTimer(long millisInFuture) {
        super(millisInFuture, 1000);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // hours, minutes, and seconds for display
        long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
        // For 3,725,000 ms: 1 hour, 62 % 60 = 2 minutes, 3725 % 60 = 5 seconds, shown as
        // "01:02:05"; hours are not wrapped, so 100 or more hours prints three digits.
        long mins = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60;
        long secs = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60;
        updateTimerView(mDecimalFormat.format(hours) + ":" + mDecimalFormat.format(mins) + ":" + mDecimalFormat.format(secs));
    }

    public abstract void updateTimerView(@NonNull String currentTime);
}
