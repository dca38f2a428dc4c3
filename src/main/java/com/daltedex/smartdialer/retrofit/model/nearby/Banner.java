/*
 * One entry of NearbyModule's banners list, with the picture's width and height given as ints.
 */
package com.daltedex.smartdialer.retrofit.model.nearby;

/**
 * A banner picture of the nearby list and the page it leads to.
 */
public class Banner {
    public String imageUrl;
    public String diversionUrl;
    public int imageWidth;
    public int imageHeight;
}
