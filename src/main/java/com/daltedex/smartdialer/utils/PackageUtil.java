package com.daltedex.smartdialer.utils;

import com.daltedex.smartdialer.model.ModelManager;

public class PackageUtil {

    public static boolean isPackageInstalled(String packageName) {
        return com.daltedex.battery.utils.PackageUtil.isAppInstalled(ModelManager.getContext(), packageName);
    }
}
