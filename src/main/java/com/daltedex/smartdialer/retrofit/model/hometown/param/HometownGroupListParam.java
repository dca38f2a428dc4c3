/*
 * Request body with a single field naming the circle whose groups are wanted.
 */
package com.daltedex.smartdialer.retrofit.model.hometown.param;

/**
 * Asks for the chat groups of one hometown circle (zone).
 */
public class HometownGroupListParam {
    public String circleId;
}
