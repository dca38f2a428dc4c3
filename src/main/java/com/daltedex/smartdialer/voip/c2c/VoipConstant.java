/*
 * Builds the default invite links by appending a from value, and optionally an invite code, to one
 * share page. Also builds a label whose tail is coloured. The invite-code variants build on the
 * plain ones, so the from parameter always comes before inviteCode.
 */
package com.daltedex.smartdialer.voip.c2c;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * The VoIP invite share's defaults: the share page (used when the server pushed no share piece)
 * and the two-colour label of a share button.
 */
public class VoipConstant {
    private static final String SHARE_PAGE = "http://share-cdn.example/web/external/dec2/index.html";

    /**
     * The share page for a WeChat friend; it already carries a query, so parameters join with '&amp;'.
     */
    public static String getDefaultShareUrl() {
        return SHARE_PAGE + "?from=voip";
    }

    public static String getDefaultShareUrlWithInviteCode(String inviteCode) {
        // The code is appended exactly as given, so abc123 yields the page followed by
        // ?from=voip&inviteCode=abc123.
        return getDefaultShareUrl() + "&inviteCode=" + inviteCode;
    }

    /**
     * The share page for the WeChat timeline; it already carries a query.
     */
    public static String getDefaultShareTimelineUrl() {
        return SHARE_PAGE + "?from=voip_timeline";
    }

    public static String getDefaultShareTimelineUrlWithInviteCode(String inviteCode) {
        return getDefaultShareTimelineUrl() + "&inviteCode=" + inviteCode;
    }

    /**
     * The text followed by the highlight, which shows in the colour given.
     */
    public static CharSequence getSpannableForString(Context context, String text, String highlight, int colorRes) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Marks where the highlight begins: for the text "Invite " and the highlight "now", start
        // is 7 and the span covers 7 to 10.
        int start = builder.length();
        builder.append(highlight);
        // Exclusive at both ends, so text appended next to the highlight later does not take its
        // colour.
        builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorRes)), start, builder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
