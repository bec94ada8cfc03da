/*
 * Adds up real elapsed time across repeated start/stop cycles using the monotonic elapsedRealtime
 * clock. Implementing Parcelable lets both the running start mark and the accumulated total travel
 * in a Parcel.
 */
package net.nend.android.internal.utilities.video;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

public class ElapsedTimer implements Parcelable {

    private long startTime;
    private long elapsedTime;

    public ElapsedTimer() {
        startTime = 0L;
        elapsedTime = 0L;
    }

    public void start() {
        // Calling start while already running moves the start mark and drops the time since the
        // earlier start.
        startTime = SystemClock.elapsedRealtime();
    }

    public void stop() {

        if(isRunning()) {
            // Stopping while not running leaves the total unchanged.
            elapsedTime = elapsedTime + (SystemClock.elapsedRealtime() - startTime);
        }

        startTime = 0L;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public boolean isRunning() {
        // Zero acts as the "stopped" sentinel.
        return startTime != 0L;
    }

    private ElapsedTimer(Parcel in) {

        // The read order must match writeToParcel: start time, then total.
        startTime = in.readLong();
        elapsedTime = in.readLong();
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ElapsedTimer> CREATOR
            = new Parcelable.Creator<ElapsedTimer>() {
        public ElapsedTimer createFromParcel(Parcel in) {
            return new ElapsedTimer(in);
        }

        public ElapsedTimer[] newArray(int size) {
            return new ElapsedTimer[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeLong(startTime);
        dest.writeLong(elapsedTime);
    }
}
