package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

/**
 * Stand-in for Android-Image-Cropper's CropImage (not served by any registry): a builder that
 * starts {@link CropImageActivity}, which hands back the image the user picks, and the reading of
 * that activity's result. Request code 203,
 * error result code 204, as in the library.
 */
public class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    static final String EXTRA_URI = "CROP_IMAGE_EXTRA_RESULT_URI";
    static final String EXTRA_ERROR = "CROP_IMAGE_EXTRA_RESULT_ERROR";

    /**
     * A builder for the crop screen.
     */
    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /**
     * What the crop screen handed back.
     */
    public static ActivityResult getActivityResult(Intent data) {
        // A null Intent gives a result with neither Uri nor error here, while the library returns
        // null instead.
        if (data == null) {
            return new ActivityResult(null, null);
        }
        return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_URI), (Exception) data.getSerializableExtra(EXTRA_ERROR));
    }

    /**
     * The crop screen's options and its start.
     */
    public static class ActivityBuilder {
        private int mAspectRatioX;
        private int mAspectRatioY;
        private CropImageView.Guidelines mGuidelines = CropImageView.Guidelines.ON_TOUCH;

        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            mAspectRatioX = aspectRatioX;
            mAspectRatioY = aspectRatioY;
            return this;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            mGuidelines = guidelines;
            return this;
        }

        /**
         * The fragment hears the result with request code 203.
         */
        public void start(Context context, Fragment fragment) {
            Intent intent = new Intent(context, CropImageActivity.class);
            intent.putExtra("aspect_ratio_x", mAspectRatioX);
            intent.putExtra("aspect_ratio_y", mAspectRatioY);
            intent.putExtra("guidelines", mGuidelines.name());
            fragment.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * getUri() is the image's Uri, getError() the error, if any.
     */
    public static class ActivityResult {
        private final Uri mUri;
        private final Exception mError;

        ActivityResult(Uri uri, Exception error) {
            mUri = uri;
            mError = error;
        }

        public Uri getUri() {
            return mUri;
        }

        public Exception getError() {
            return mError;
        }
    }
}
