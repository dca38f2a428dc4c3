/*
 * A plain holder that ProfileManager fills in place. Strings missing from the answer are null, and
 * a missing tweetCount is 0.
 */
package com.daltedex.smartdialer.profile.model;

/**
 * The user a profile shows, as the server last answered it.
 */
public class ProfileUser {
    public String userId;
    public String nickname;
    public String avatar;
    public String banner;
    public String gender;
    public String agegroup;
    public String hometown;
    public String occupation;
    public String signature;
    public int tweetCount;
    public String latestTweet;
}
