package com.daltedex.smartdialer.voip;

/**
 * What a web page may ask of the browser screen that shows it, through the JS bridge.
 */
public interface IBrowserController {

    /**
     * Opens the URL in a new browser screen on top of this one.
     */
    void setForward(String targetUrl, String title);

    /**
     * Goes back from this page with a result code (and what the page hands back).
     */
    void setBackward(int resultCode, String extras);

    /**
     * Runs a line of JavaScript in the page.
     */
    void invokeJSMethod(String jsLine);
}
