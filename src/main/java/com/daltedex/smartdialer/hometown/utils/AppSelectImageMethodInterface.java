/*
 * Supplies the picker's image loading: Glide reads the local file and center-crops it to fill the
 * cell.
 */
package com.daltedex.smartdialer.hometown.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.daltedex.andes.newchat.imgmsg.compress.event.MainAppTransision;

import java.io.File;

/**
 * What the main app does for the photo picker: loads the device's pictures into its cells with
 * Glide.
 */
public class AppSelectImageMethodInterface implements MainAppTransision.MainAppMethodInterface {

    @Override
    public void loadImage(ImageView view, String path) {
        // Using the view's context ties the request to its screen's lifecycle.
        Glide.with(view.getContext()).load(new File(path)).centerCrop().into(view);
    }
}
