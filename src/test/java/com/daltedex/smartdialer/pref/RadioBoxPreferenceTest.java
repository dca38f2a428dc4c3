/*
 * Checks that RadioBoxPreference options sharing one preference key act as a radio group, and that
 * they are not held after their screen goes. Host builds a PreferenceScreen in code with two
 * options on the key dial_choice, with radio values 0 and 1. The first test seeds the stored value
 * before the activity is built, so the initial checked state comes from PrefUtil. It then clicks
 * the second option. The second test uses reflection to reach the static sChangeListener's
 * mCheckables map and sees that options nobody references drop out after collection.
 */
package com.daltedex.smartdialer.pref;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.zenvafen.matrix_battery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RadioBoxPreferenceTest {

    /**
     * A preference screen holding two options of one key, as a preference XML would.
     */
    public static class Host extends PreferenceActivity {
        /**
         * Kept as fields so the test can inspect both options after setup.
         */
        RadioBoxPreference mFirst;
        RadioBoxPreference mSecond;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
            mFirst = option(0);
            mSecond = option(1);
            screen.addPreference(mFirst);
            screen.addPreference(mSecond);
            setPreferenceScreen(screen);
        }

        /**
         * Builds an option from an attribute set, the way XML inflation would. android:key names
         * the shared preference, and radioValue is this option's stored value, passed as a string.
         */
        private RadioBoxPreference option(int value) {
            return new RadioBoxPreference(this, Robolectric.buildAttributeSet()
                    .addAttribute(android.R.attr.key, "dial_choice")
                    .addAttribute(R.attr.radioValue, String.valueOf(value)).build());
        }
    }

    @Test
    public void aClickStoresItsValueAndUnchecksTheOthers() {
        // Seeded before the activity is built, so the first option, with value 0, starts checked.
        PrefUtil.setKey("dial_choice", 0);
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        assertTrue(host.mFirst.isChecked());
        assertFalse(host.mSecond.isChecked());
        // Each option shows the radio widget layout.
        assertEquals(R.layout.preference_widget_radio, host.mFirst.getWidgetLayoutResource());

        // onClick is protected on Preference, so it is called through reflection. It should store
        // 1 under the key, check the second option and uncheck the first.
        ReflectionHelpers.callInstanceMethod(host.mSecond, "onClick");
        assertEquals(1, PrefUtil.getKeyInt("dial_choice", 0));
        assertTrue(host.mSecond.isChecked());
        assertFalse(host.mFirst.isChecked());
    }

    @Test
    public void closedScreensOptionsAreLetGo() throws InterruptedException {
        for (int value = 0; value < 3; value++) { // the options of a screen closed since
            // Each option is built and dropped at once; the test keeps no reference to any of
            // them.
            new RadioBoxPreference(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                    .addAttribute(android.R.attr.key, "closed_choice")
                    .addAttribute(R.attr.radioValue, String.valueOf(value)).build());
        }
        // mCheckables is keyed by preference key and holds a set of options per key. The test
        // expects the set for closed_choice to empty once its options are collected.
        Map<String, Set<?>> options = ReflectionHelpers.getField(
                ReflectionHelpers.getStaticField(RadioBoxPreference.class, "sChangeListener"), "mCheckables");
        // One System.gc() call does not guarantee a collection. The loop retries up to 50 times
        // with 10 ms pauses, about half a second in total, and stops as soon as the set is empty.
        for (int i = 0; i < 50 && !options.get("closed_choice").isEmpty(); i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertTrue(options.get("closed_choice").isEmpty());
    }
}
