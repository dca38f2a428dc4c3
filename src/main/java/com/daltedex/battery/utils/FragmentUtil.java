package com.daltedex.battery.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

public class FragmentUtil {
    /**
     * Puts the fragment into the container in place of the one there; it may commit after the state
     * is saved (a page change posted while the screen is covered).
     */
    public static void replaceFragment(FragmentManager fragmentManager, int containerViewId, Fragment fragment) {
        fragmentManager.beginTransaction().replace(containerViewId, fragment).commitAllowingStateLoss();
    }

    public static void replaceFragmentWithNoAnimation(FragmentManager fragmentManager, int containerViewId, Fragment fragment){
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Every fragment held by the manager is removed, not only the one in this container.
            List<Fragment> fragments = fragmentManager.getFragments();
            if (fragments != null){
                for (Fragment oldFragment : fragments){
                    // The list returned by getFragments can contain null entries.
                    if (oldFragment==null){
                        continue;
                    }
                    transaction.remove(oldFragment);
                }
            }
            transaction.replace(containerViewId, fragment);
            // Allows committing after the state is saved instead of throwing; the change may then
            // be lost when the activity is restored.
            transaction.commitAllowingStateLoss();
        } catch (Throwable throwable){
            throwable.printStackTrace();
        }
    }
}
