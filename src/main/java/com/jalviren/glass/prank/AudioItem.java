/*
 * Carries no data through a Parcel: writeToParcel writes nothing and createFromParcel reads
 * nothing, so unparceling always yields a fresh empty item. Any field added must be written and
 * read in the same order on both sides.
 */
package com.jalviren.glass.prank;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An audio item handed on with playback state broadcasts.
 */
public class AudioItem implements Parcelable {
    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem();
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
