/*
 * Holds one MainAppMethodInterface in a single shared instance: the main app sets it, and the
 * picture modules fetch it when they need work done. Until it is set the getter returns null, and
 * callers such as the photo picker then skip loading the picture.
 */
package com.daltedex.andes.newchat.imgmsg.compress.event;

import android.widget.ImageView;

/**
 * The way from the picture modules (picker, chat pictures) back into the main app: the main app
 * sets what they call, e.g. how a picture is loaded into a view.
 */
public class MainAppTransision {
    private static final MainAppTransision sInstance = new MainAppTransision();
    private MainAppMethodInterface mMethodInterface;

    /**
     * What the main app does for the picture modules.
     */
    public interface MainAppMethodInterface {
        void loadImage(ImageView view, String path);
    }

    public static MainAppTransision getInst() {
        return sInstance;
    }

    public void setMainAppMethodInterface(MainAppMethodInterface methodInterface) {
        mMethodInterface = methodInterface;
    }

    public MainAppMethodInterface getMainAppMethodInterface() {
        return mMethodInterface;
    }
}
