package com.daltedex.smartdialer.utils;

import android.util.DisplayMetrics;

import com.daltedex.smartdialer.model.ModelManager;

public class ScreenSizeUtil {

    public static DisplayMetrics getScreenSize() {
        return ModelManager.getContext().getResources().getDisplayMetrics();
    }
}
