/*
 * Carries one nearby user as public fields and is Parcelable, so it can be passed in an Intent or
 * a Bundle. writeToParcel writes eleven strings and then two ints, and the Parcel constructor
 * reads them back in exactly that order. A parcel carries no field names, so adding, removing or
 * reordering a field in one method but not the other shifts every later value.
 */
package com.daltedex.smartdialer.retrofit.model.nearby;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user near the user, as the nearby list shows it. canBePraise is 1 while the user may still
 * praise them; phone is their number, which the device matches against its contacts.
 */
public class NearbyPerson implements Parcelable {
    public String userId;
    public String nickName;
    public String avatar;
    public String gender;
    public String ageGroup;
    public String distance;
    public String lastOnlineTime;
    public String sameOccupation;
    public String sameTag;
    public String subText;
    public String phone;
    public int praiseCount;
    public int canBePraise;

    /**
     * No-argument constructor for building an instance field by field; the protected Parcel
     * constructor is reached through CREATOR.
     */
    public NearbyPerson() {
    }

    protected NearbyPerson(Parcel in) {
        userId = in.readString();
        nickName = in.readString();
        avatar = in.readString();
        gender = in.readString();
        ageGroup = in.readString();
        distance = in.readString();
        lastOnlineTime = in.readString();
        sameOccupation = in.readString();
        sameTag = in.readString();
        subText = in.readString();
        phone = in.readString();
        praiseCount = in.readInt();
        canBePraise = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(nickName);
        dest.writeString(avatar);
        dest.writeString(gender);
        dest.writeString(ageGroup);
        dest.writeString(distance);
        dest.writeString(lastOnlineTime);
        dest.writeString(sameOccupation);
        dest.writeString(sameTag);
        dest.writeString(subText);
        dest.writeString(phone);
        dest.writeInt(praiseCount);
        dest.writeInt(canBePraise);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Android finds this static CREATOR by name to rebuild instances. newArray only allocates an
     * array of the given size filled with nulls.
     */
    public static final Creator<NearbyPerson> CREATOR = new Creator<NearbyPerson>() {
        @Override
        public NearbyPerson createFromParcel(Parcel in) {
            return new NearbyPerson(in);
        }

        @Override
        public NearbyPerson[] newArray(int size) {
            return new NearbyPerson[size];
        }
    };
}
