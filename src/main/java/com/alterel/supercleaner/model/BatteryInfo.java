/*
 * Carries one battery reading between components as a Parcelable. writeToParcel flattens the
 * twelve fields in a fixed order. The Parcel constructor, reached through CREATOR, reads them back
 * in that same order, so the receiver gets the same values.
 */
package com.alterel.supercleaner.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One battery snapshot, as ReceiverStatusBattery sends it with ACTION_BATTERY_CHANGED_SEND under
 * "battery_info_key". level/scale, temperature (tenths of a degree C), voltage (mV), health,
 * status and plugged are BatteryManager's extras; hoursLeft/minutesLeft the receiver's estimate;
 * hours/minutes the charge result screen's own.
 */
public class BatteryInfo implements Parcelable {
    public int level;
    public int scale;
    public int temperature;
    public int voltage;
    public String technology;
    public int health;
    public int status;
    public int plugged;
    public int hoursLeft;
    public int minutesLeft;
    public int hours;
    public int minutes;

    public BatteryInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Adding, removing or moving a field on one
     * side only shifts every later value into the wrong field.
     */
    protected BatteryInfo(Parcel in) {
        level = in.readInt();
        scale = in.readInt();
        temperature = in.readInt();
        voltage = in.readInt();
        technology = in.readString();
        health = in.readInt();
        status = in.readInt();
        plugged = in.readInt();
        hoursLeft = in.readInt();
        minutesLeft = in.readInt();
        hours = in.readInt();
        minutes = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(level);
        dest.writeInt(scale);
        dest.writeInt(temperature);
        dest.writeInt(voltage);
        // technology is the one String field. writeString also carries null, and readString gives
        // it back as null.
        dest.writeString(technology);
        dest.writeInt(health);
        dest.writeInt(status);
        dest.writeInt(plugged);
        dest.writeInt(hoursLeft);
        dest.writeInt(minutesLeft);
        dest.writeInt(hours);
        dest.writeInt(minutes);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Parcelable requires this to rebuild instances and typed arrays from a Parcel.
     */
    public static final Creator<BatteryInfo> CREATOR = new Creator<BatteryInfo>() {
        @Override
        public BatteryInfo createFromParcel(Parcel in) {
            return new BatteryInfo(in);
        }

        @Override
        public BatteryInfo[] newArray(int size) {
            return new BatteryInfo[size];
        }
    };
}
