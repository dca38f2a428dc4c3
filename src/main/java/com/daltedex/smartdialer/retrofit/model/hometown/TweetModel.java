/*
 * Pairs a tweet's author (User) with the tweet itself (Tweet). Both, and the Video nested in
 * Tweet, are Serializable, so the whole object can be serialized as one. Every type this object
 * reaches must stay Serializable, or writing it out fails.
 */
package com.daltedex.smartdialer.retrofit.model.hometown;

import java.io.Serializable;
import java.util.List;

/**
 * One hometown tweet as the server sends it: its author and the tweet (text, pictures or video,
 * counts, whether the signed-in user liked it).
 */
public class TweetModel implements Serializable {
    public User user;
    public Tweet tweet;

    /**
     * The author, as the signed-in user sees them.
     */
    public static class User implements Serializable {
        public String userId;
        public String avatar;
        public String nickName;
        public String hometowns;
        public String lastOnlineTime;
        public String distance;
        public String userLevelPic;
        /** 0 not followed, 1 followed, 2 following each other */
        public int followed;
        /** the signed-in user may delete the tweet (it is theirs) */
        public boolean showDelete;

        public boolean isShowDelete() {
            return showDelete;
        }

        @Override
        public String toString() {
            // Leaves out avatar, hometowns, distance, level picture and showDelete, so log output
            // shows only identity and follow state.
            return "User{userId=" + userId + ", nickName=" + nickName + ", followed=" + followed + "}";
        }
    }

    /**
     * The tweet: type 1 pictures, type 2 a video (its cover is the first picture).
     */
    public static class Tweet implements Serializable {
        public String id;
        public String content;
        public int type;
        public int commentCount;
        public int likesCount;
        /** 1 when the signed-in user liked it */
        public int liked;
        public List<String> pictures;
        public List<String> blurPictures;
        public List<String> originPictures;
        /**
         * The sizes are kept in picturesWidth and picturesHeight as separate lists. Nothing in
         * this class ties their lengths to the length of pictures.
         */
        public List<Integer> picturesWidth;
        public List<Integer> picturesHeight;
        /**
         * Starts as an empty Video, so a newly built Tweet has a non-null video with duration 0,
         * playCount 0 and url null until something replaces it.
         */
        public Video video = new Video();

        @Override
        public String toString() {
            // Omits the picture lists and the video, so log lines stay short.
            return "Tweet{id=" + id + ", type=" + type + ", content=" + content + ", likesCount=" + likesCount
                    + ", liked=" + liked + ", commentCount=" + commentCount + "}";
        }
    }

    /**
     * A video tweet's video: length in seconds, times played, address.
     */
    public static class Video implements Serializable {
        public int duration;
        public int playCount;
        public String url;
    }
}
