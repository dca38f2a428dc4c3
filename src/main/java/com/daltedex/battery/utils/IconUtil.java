/*
 * Turns an installed package's launcher icon into a Bitmap. getResIcon looks up the package's
 * ApplicationInfo. The first getFullResIcon opens that package's Resources and reads its icon id,
 * and the second loads the drawable at the launcher's large-icon density. drawableToBitmap
 * converts whatever drawable comes back. Whenever the package has no resources, no icon id, or an
 * id that can't be resolved, the system default app icon is converted instead, so only an unknown
 * package name yields null.
 */
package com.daltedex.battery.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.os.Build;

public class IconUtil {

    /**
     * Null is returned only when the package isn't installed; past the ApplicationInfo lookup
     * every failure falls back to the default icon.
     */
    public static Bitmap getResIcon(Context context, String appPackage) {
        PackageManager pm = context.getPackageManager();

        ApplicationInfo applicationInfo;
        try {
            applicationInfo = pm.getApplicationInfo(appPackage, 0);
            return getFullResIcon(context, applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    private static Bitmap getFullResIcon(Context context, ApplicationInfo info) {
        PackageManager mPm = context.getPackageManager();
        try {
            Resources mResources = mPm.getResourcesForApplication(info.packageName);
            if (mResources != null) {
                int iconId = info.icon;
                // An icon id of 0 means the package declares no icon, so control drops to the
                // default-icon fallback below.
                if (iconId != 0) {
                    return getFullResIcon(context, mResources, iconId);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return getFullResDefaultActivityIcon(context);
    }

    private static Bitmap getFullResIcon(Context context, Resources resources, int iconId) {
        // The icon is loaded at the density the launcher uses for large icons rather than the
        // screen's own density, so the bitmap has the size launchers draw it at.
        int mIconDpi = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getLauncherLargeIconDensity();
        Drawable d;
        try {
            // API 22 added a Theme argument to getDrawableForDensity, API 15 added the density
            // variant itself, and older releases only offer plain getDrawable at the device
            // density.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                d = resources.getDrawableForDensity(iconId, mIconDpi, null);
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                d = resources.getDrawableForDensity(iconId, mIconDpi);
            else
                d = resources.getDrawable(iconId);
        } catch (Resources.NotFoundException e) {
            // A declared icon id that can't be resolved at this density still gives a usable
            // result by switching to the system default.
            return getFullResDefaultActivityIcon(context);
        }
        return drawableToBitmap(d);
    }

    private static Bitmap getFullResDefaultActivityIcon(Context context) {
        int mIconDpi = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getLauncherLargeIconDensity();
        Drawable defaultDrawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // From API 15 the default icon is taken from the system mipmap at the launcher
            // density; older releases use the drawable resource at device density.
            defaultDrawable = Resources.getSystem().getDrawableForDensity(android.R.mipmap.sym_def_app_icon, mIconDpi);
        } else {
            defaultDrawable = Resources.getSystem().getDrawable(
                    android.R.drawable.sym_def_app_icon);
        }
        return drawableToBitmap(defaultDrawable);
    }

    /**
     * Bitmap drawables are returned as the bitmap they already hold, picture drawables are
     * replayed onto a new canvas, and anything else is drawn at its intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof PictureDrawable) {
            PictureDrawable pictureDrawable = (PictureDrawable) drawable;

            // The new ARGB_8888 bitmap takes the picture's intrinsic width and height, and the
            // recorded Picture is played back onto it unscaled.
            Bitmap bitmap = Bitmap.createBitmap(pictureDrawable.getIntrinsicWidth(), pictureDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawPicture(pictureDrawable.getPicture());
            return bitmap;
        } else {
            int w = drawable.getIntrinsicWidth();
            // Drawables without an intrinsic size report -1, such as a plain color drawable, so
            // width and height are raised to at least 1 and Bitmap.createBitmap gets a valid 1x1
            // size.
            w = Math.max(w, 1);
            int h = drawable.getIntrinsicHeight();
            h = Math.max(h, 1);
            Bitmap bitmap = Bitmap.createBitmap(w, h,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Setting the bounds to the whole canvas makes the drawable fill the bitmap; without
            // bounds it would draw into an empty rectangle.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
    }
}
