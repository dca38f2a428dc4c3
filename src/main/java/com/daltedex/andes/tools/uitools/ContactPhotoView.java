/*
 * Shows a user's photo in a CircularPhotoView, either by a Glide load from a URL or by a drawable
 * set directly. Both routes end in this view, so the drawable route first clears Glide's request,
 * to stop a pending load from replacing the drawable later.
 */
package com.daltedex.andes.tools.uitools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.daltedex.smartdialer.utils.photo.CircularPhotoView;
import com.zenvafen.matrix_battery.R;

/**
 * A user's round photo: loaded from its URL, or the default avatar.
 */
public class ContactPhotoView extends CircularPhotoView {

    public ContactPhotoView(Context context) {
        super(context);
    }

    public ContactPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads the photo at url, showing the default avatar until it comes and when it fails.
     */
    public void setImage(String url) {
        // A null or empty URL never reaches Glide and shows the default avatar at once.
        if (TextUtils.isEmpty(url)) {
            setDefaultAvatar();
            return;
        }
        Glide.with(getContext())
                .load(url)
                .asBitmap()
                .placeholder(R.drawable.contact_photo_default_avatar)
                .error(R.drawable.contact_photo_default_avatar)
                .dontAnimate()
                .into(this);
    }

    public void setImage(Drawable drawable) {
        Glide.clear(this);
        setImageDrawable(drawable);
    }

    public void setDefaultAvatar() {
        setImage(getResources().getDrawable(R.drawable.contact_photo_default_avatar));
    }
}
