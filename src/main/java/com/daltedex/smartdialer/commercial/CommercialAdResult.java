/*
 * Parsed server answer; the cache keeps only the first ad, downloading its material and storing w,
 * h and curl.
 */
package com.daltedex.smartdialer.commercial;

import java.util.List;

/**
 * The app's own ad server's answer: its ads, each a picture (material) of a size, a title and the
 * landing page (curl).
 */
public class CommercialAdResult {
    public List<Ad> ads;

    public static class Ad {
        public String title;
        public String material;
        public int w;
        public int h;
        public String curl;
    }
}
