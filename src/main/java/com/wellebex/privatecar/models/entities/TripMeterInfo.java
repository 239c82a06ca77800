/*
 * Carries the trip meter's three int counters between components as a Parcelable.
 * UpdateDriverLocationService rewrites them through the setters, then saves and broadcasts the
 * object. Parceling writes duration, distance and waitDuration in that order, and the Parcel
 * constructor reads them back in the same order.
 */
package com.wellebex.privatecar.models.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The running trip's meter: duration and wait in whole minutes, distance in metres.
 */
public class TripMeterInfo implements Parcelable {
    private int duration;
    private int distance;
    private int waitDuration;

    public TripMeterInfo(int duration, int distance, int waitDuration) {
        this.duration = duration;
        this.distance = distance;
        this.waitDuration = waitDuration;
    }

    /**
     * Reads must follow writeToParcel's order; swapping two reads would silently swap values, for
     * example duration 5 and distance 3200 would come back as 3200 and 5.
     */
    protected TripMeterInfo(Parcel in) {
        duration = in.readInt();
        distance = in.readInt();
        waitDuration = in.readInt();
    }

    /**
     * Parcelable requires this static field named CREATOR; Android uses it to rebuild single
     * instances and arrays from a Parcel.
     */
    public static final Creator<TripMeterInfo> CREATOR = new Creator<TripMeterInfo>() {
        @Override
        public TripMeterInfo createFromParcel(Parcel in) {
            return new TripMeterInfo(in);
        }

        @Override
        public TripMeterInfo[] newArray(int size) {
            return new TripMeterInfo[size];
        }
    };

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getWaitDuration() {
        return waitDuration;
    }

    public void setWaitDuration(int waitDuration) {
        this.waitDuration = waitDuration;
    }

    @Override
    public int describeContents() {
        // 0 because the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(duration);
        dest.writeInt(distance);
        dest.writeInt(waitDuration);
    }
}
