package com.daltedex.smartdialer.hometown.adapter;

/**
 * The list of hometown people nearby. Only its name is used here: the comment-list footer tells
 * by it which list it ends ("附近没有更多老乡了").
 */
public class HometownNearbyAdapter {
}
