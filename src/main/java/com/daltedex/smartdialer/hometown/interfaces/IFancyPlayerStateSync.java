/*
 * Lets a shared player query and change the play icon of whichever item hosts it.
 */
package com.daltedex.smartdialer.hometown.interfaces;

/**
 * The play icon of the item a shared player sits in.
 */
public interface IFancyPlayerStateSync {
    boolean isPlayIconVisible();

    void setPlayIconVisibility(int visibility);
}
