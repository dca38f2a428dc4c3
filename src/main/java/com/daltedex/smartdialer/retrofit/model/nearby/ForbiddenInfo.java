/*
 * Title and reason text that NearbyMutipleResult carries as forbidden.
 */
package com.daltedex.smartdialer.retrofit.model.nearby;

/**
 * Why the server bars the user from the nearby people.
 */
public class ForbiddenInfo {
    public String title;
    public String reason;
}
