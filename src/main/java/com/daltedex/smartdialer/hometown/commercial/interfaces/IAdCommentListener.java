/*
 * Reports whether an ad is ready to show in the comment bar.
 */
package com.daltedex.smartdialer.hometown.commercial.interfaces;

/**
 * Told whether an ad was found to show in the comment bar.
 */
public interface IAdCommentListener {
    void onLoadAdListener(boolean isExist);
}
