/*
 * Ad slot numbers, passed as tu in ad requests and used as the keys of the local ad cache and of
 * the control-server answers.
 */
package com.daltedex.smartdialer.commercial;

/**
 * The ad slots ("tu") of the app's own ad server.
 */
public class AdsConstant {
    public static final int TYPE_NEWS_LIST_ADS = 501;
    public static final int TYPE_LOCKSCREEN_LIST_ADS = 502;
    public static final int TYPE_HEADLINE_ATTEND_ADS = 503;
    public static final int TYPE_WALLET_ADS = 504;
    public static final int TYPE_LANDINGPAGE_ADS = 505;
    public static final int TYPE_LIVING_RED_PACKET = 506;
}
