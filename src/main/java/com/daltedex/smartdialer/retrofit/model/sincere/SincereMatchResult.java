/*
 * Poll payload inside SincereMatchResponse: two int flags plus otherInfo, the matched user's
 * SincereMatchOtherInfo.
 */
package com.daltedex.smartdialer.retrofit.model.sincere;

/**
 * success 0 while no one is matched yet; else the user matched (otherInfo), and isAsked 1 when
 * this user is the one to ask the first question.
 */
public class SincereMatchResult {
    public int success;
    public int isAsked;
    public SincereMatchOtherInfo otherInfo;
}
