/*
 * A Parcelable value that the picker returns in a list. The no-argument constructor leaves
 * filesType 0, which counts as a picture, and both paths null. writeToParcel and the Parcel
 * constructor must keep the order filesType, filePath, fileDefaultPic.
 */
package com.daltedex.andes.photopickernew.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picked picture (filesType 0) or video (1): its file, and for a video its cover picture.
 */
public class MediaParam implements Parcelable {
    public int filesType;
    public String filePath;
    /**
     * Null for pictures, and also null for a video whose cover could not be made.
     */
    public String fileDefaultPic;

    public MediaParam() {
    }

    public MediaParam(int filesType, String filePath, String fileDefaultPic) {
        this.filesType = filesType;
        this.filePath = filePath;
        this.fileDefaultPic = fileDefaultPic;
    }

    protected MediaParam(Parcel in) {
        filesType = in.readInt();
        filePath = in.readString();
        fileDefaultPic = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(filesType);
        dest.writeString(filePath);
        dest.writeString(fileDefaultPic);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaParam> CREATOR = new Creator<MediaParam>() {
        @Override
        public MediaParam createFromParcel(Parcel in) {
            return new MediaParam(in);
        }

        @Override
        public MediaParam[] newArray(int size) {
            return new MediaParam[size];
        }
    };
}
