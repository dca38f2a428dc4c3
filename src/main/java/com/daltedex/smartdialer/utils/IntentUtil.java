/*
 * Builds intents for the app's own screens (in-app browser, main tab screen, asset centre) and for
 * system apps (SMS, camera, crop), and starts them. Intents started from the application context
 * carry FLAG_ACTIVITY_NEW_TASK, because starting an activity from a non-activity context needs a
 * new task. startIntentForResult instead checks for a handler first and launches from the caller's
 * activity.
 */
package com.daltedex.smartdialer.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.daltedex.smartdialer.assist.BrowserActivity;
import com.daltedex.smartdialer.model.ModelManager;
import com.daltedex.smartdialer.v6.TPDTabActivity;
import com.daltedex.smartdialer.voip.c2c.assetinfo.view.AssetCenter;

/**
 * Intents the app builds to open its own screens and other apps.
 */
public class IntentUtil {

    /**
     * The in-app browser on a URL.
     */
    public static Intent viewLinkInOurWebPage(String url, String title, boolean fromNotification,
                                              boolean disableQuickBack, boolean refreshPageTitle) {
        // Built on the application context with the new-task flag, so it can be started from
        // anywhere that has no activity, a notification included.
        Intent intent = new Intent(ModelManager.getContext(), BrowserActivity.class);
        intent.putExtra(BrowserActivity.EXTRA_TARGET_FORWARD_URL, url);
        intent.putExtra(BrowserActivity.EXTRA_TARGET_FORWARD_TITLE, title);
        intent.putExtra(BrowserActivity.EXTRA_IS_FROM_NOTIFICATION, fromNotification);
        intent.putExtra(BrowserActivity.EXTRA_DISABLE_QUICK_BACK, disableQuickBack);
        intent.putExtra(BrowserActivity.EXTRA_ENABLE_REFRESH_PAGE_TITLE, refreshPageTitle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * The startup screen, on top of a cleared task.
     */
    public static Intent getStartupIntentClearTop(android.content.Context context) {
        // Shorthand that always adds the new-task flag.
        return getStartupIntentClearTop(context, true);
    }

    public static Intent getStartupIntentClearTop(android.content.Context context, boolean newTask) {
        Intent intent = new Intent(context, TPDTabActivity.class);
        // CLEAR_TOP finishes any activities above an existing TPDTabActivity so that it comes back
        // to the top. newTask must be true when the context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * The SMS composer to the numbers (none: the user picks), with the text filled in.
     */
    public static Intent getSMSIntent(android.content.Context context, java.util.ArrayList<String> phoneNumbers, String text) {
        StringBuilder to = new StringBuilder();
        // Numbers are joined with semicolons, e.g. ["123", "456"] gives smsto:123;456. An empty
        // list gives a bare smsto:, and a null list throws.
        for (String number : phoneNumbers) {
            to.append(to.length() == 0 ? "" : ";").append(number);
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + to));
        // sms_body is the extra that messaging apps read for the prefilled text.
        intent.putExtra("sms_body", text);
        return intent;
    }

    /**
     * Starts the intent from the app's context.
     *
     * @param animation the window animation, 0 for the default
     * @return false when nothing can answer it
     */
    public static boolean startIntent(Intent intent, int animation) {
        // The caller's intent is changed in place. The flag is needed because the application
        // context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ModelManager.getContext().startActivity(intent);
            return true;
        } catch (android.content.ActivityNotFoundException e) {
            // Only a missing handler is caught; any other failure from startActivity propagates to
            // the caller.
            return false;
        }
    }

    public static boolean hasActivityResolver(Intent intent) {
        // True when some activity would accept the intent as it stands.
        return intent.resolveActivity(ModelManager.getContext().getPackageManager()) != null;
    }

    public static Intent getTakePhotoIntent(Uri output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the camera app writes the full-size photo to this URI instead of
        // returning a thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return intent;
    }

    public static Intent getCropImageIntent(Uri source, int aspectX, int aspectY, int outputX, int outputY, Uri output) {
        // A crop action with no handler would throw if started directly, so launching through
        // startIntentForResult checks for one first. The aspect extras fix the crop box ratio, the
        // output extras set the result size in pixels, and the cropped image is written to output.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return intent;
    }

    /**
     * Starts the intent for a result when something can answer it.
     *
     * @return false when nothing can
     */
    public static boolean startIntentForResult(Activity activity, Intent intent, int requestCode, int animation) {
        // Resolving first avoids ActivityNotFoundException. The result returns to the activity's
        // onActivityResult with requestCode.
        if (!hasActivityResolver(intent)) {
            return false;
        }
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    /**
     * The asset centre's cash page.
     */
    public static Intent getPropertyPageIntent(int tab) {
        Intent intent = new Intent(ModelManager.getContext(), AssetCenter.class);
        // Tab 0 selects cash; any other value selects coin.
        intent.putExtra(AssetCenter.EXTRA_TYPE, tab == 0 ? "cash" : "coin");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
