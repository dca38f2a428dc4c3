/*
 * Holds one service link's data in final public fields, set once by the constructor and read by
 * TouchLifeManager.
 */
package com.daltedex.smartdialer.touchlife.element;

/**
 * A service link: its address and title, whether it opens in the system's browser rather than the
 * app's web page, and whether the page gets the signed-in user's auth token.
 */
public class CTLink {
    public final String link;
    public final String title;
    public final boolean external;
    public final boolean needToken;

    public CTLink(String link, String title, boolean external, boolean needToken) {
        this.link = link;
        this.title = title;
        this.external = external;
        this.needToken = needToken;
    }
}
