/*
 * Carries a profile request through an Intent as a Parcelable. The public constructor leaves
 * groupId null. writeToParcel and the Parcel constructor must handle the fields in the same order,
 * or they come back shifted.
 */
package com.daltedex.andes.personalprofile;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the profile screen is opened with: whose profile, from where, and the group it was opened
 * from (when it was).
 */
public class ProfileExtra implements Parcelable {
    public String userId;
    public String groupId;
    public int fromWhere;

    public ProfileExtra(String userId, int fromWhere) {
        this.userId = userId;
        this.fromWhere = fromWhere;
    }

    /**
     * Reads in the order writeToParcel wrote them: userId, groupId, fromWhere.
     */
    protected ProfileExtra(Parcel in) {
        userId = in.readString();
        groupId = in.readString();
        fromWhere = in.readInt();
    }

    public static final Creator<ProfileExtra> CREATOR = new Creator<ProfileExtra>() {
        @Override
        public ProfileExtra createFromParcel(Parcel in) {
            return new ProfileExtra(in);
        }

        @Override
        public ProfileExtra[] newArray(int size) {
            return new ProfileExtra[size];
        }
    };

    @Override
    public int describeContents() {
        // Only strings and an int are carried, so there are no special contents to flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(groupId);
        dest.writeInt(fromWhere);
    }
}
