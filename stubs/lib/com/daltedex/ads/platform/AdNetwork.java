package com.daltedex.ads.platform;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the native-ad SDKs of the ad networks the app mediates, Baidu (platform id 100) and
 * GDT (101), which are not rebuilt and whose networks can't be reached. Each request is answered
 * at once with one ad of the kind those SDKs hand out: a title, a description, its picture on the
 * picture host the app names (three pictures for a placement of a three-picture style, "multi" or
 * "multinotxt"), the picture's size and a landing page. Each answer is a new ad with its own
 * pictures.
 */
public class AdNetwork {
    public static final int BAIDU = 100;
    public static final int GDT = 101;
    private static final AtomicInteger sServed = new AtomicInteger();

    /**
     * @param pictureHost "host[:port]" whose /img/ path serves the pictures
     * @return the ad, or null for a platform this SDK set does not have
     */
    public static AD request(int platformId, String placementId, String style, String pictureHost) {
        if (platformId != BAIDU && platformId != GDT) {
            return null;
        }
        int n = sServed.incrementAndGet();
        String name = (platformId == BAIDU ? "百度推广" : "广点通推广") + " " + n;
        String base = "http://" + pictureHost + "/img/ad_" + platformId + "_" + placementId + "_" + n;
        List<String> pictures = new ArrayList<>();
        if ("multi".equals(style) || "multinotxt".equals(style)) {
            pictures.add(base + "_1.png");
            pictures.add(base + "_2.png");
            pictures.add(base + "_3.png");
        } else {
            pictures.add(base + ".png");
        }
        return new AD(name, name + "：点击了解详情", pictures, 640, 200,
                "http://" + pictureHost + "/ad/landing/" + platformId + "/" + n);
    }
}
