package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

/**
 * Stand-in for Android-Image-Cropper's CropImage (not served by any registry), under the
 * shortened name its callers use: a builder that starts {@link CropImageActivity}, which hands
 * back the image the user picks, and the reading of that activity's result. Request code 203,
 * error result code 204, as in the library.
 */
public class d {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    static final String EXTRA_URI = "CROP_IMAGE_EXTRA_RESULT_URI";
    static final String EXTRA_ERROR = "CROP_IMAGE_EXTRA_RESULT_ERROR";

    /**
     * activity(): a builder for the crop screen.
     */
    public static ActivityBuilder a() {
        return new ActivityBuilder();
    }

    /**
     * getActivityResult(Intent): what the crop screen handed back.
     */
    public static b a(Intent data) {
        if (data == null) {
            return new b(null, null);
        }
        return new b((Uri) data.getParcelableExtra(EXTRA_URI), (Exception) data.getSerializableExtra(EXTRA_ERROR));
    }

    /**
     * The crop screen's options and its start.
     */
    public static class ActivityBuilder {
        private int mAspectRatioX;
        private int mAspectRatioY;
        private CropImageView.Guidelines mGuidelines = CropImageView.Guidelines.ON_TOUCH;

        /**
         * setAspectRatio(x, y)
         */
        public ActivityBuilder a(int aspectRatioX, int aspectRatioY) {
            mAspectRatioX = aspectRatioX;
            mAspectRatioY = aspectRatioY;
            return this;
        }

        /**
         * setGuidelines(guidelines)
         */
        public ActivityBuilder a(CropImageView.Guidelines guidelines) {
            mGuidelines = guidelines;
            return this;
        }

        /**
         * start(context, fragment): the fragment hears the result with request code 203.
         */
        public void a(Context context, Fragment fragment) {
            Intent intent = new Intent(context, CropImageActivity.class);
            intent.putExtra("aspect_ratio_x", mAspectRatioX);
            intent.putExtra("aspect_ratio_y", mAspectRatioY);
            intent.putExtra("guidelines", mGuidelines.name());
            fragment.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * ActivityResult: b() is the image's Uri, c() the error, if any.
     */
    public static class b {
        private final Uri mUri;
        private final Exception mError;

        b(Uri uri, Exception error) {
            mUri = uri;
            mError = error;
        }

        public Uri b() {
            return mUri;
        }

        public Exception c() {
            return mError;
        }
    }
}
