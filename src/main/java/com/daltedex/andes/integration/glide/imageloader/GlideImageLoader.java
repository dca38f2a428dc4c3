/*
 * Starts an asynchronous Glide load of the URL into the view, tied to the lifecycle of the given
 * context.
 */
package com.daltedex.andes.integration.glide.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads pictures into views with Glide.
 */
public class GlideImageLoader {

    public static void loadFromUrl(Context context, String url, ImageView view) {
        Glide.with(context).load(url).into(view);
    }
}
