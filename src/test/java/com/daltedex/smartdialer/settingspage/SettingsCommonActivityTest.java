package com.daltedex.smartdialer.settingspage;

import android.app.Application;
import android.content.Intent;

import com.daltedex.smartdialer.assist.RatePage;
import com.daltedex.smartdialer.tools.AppUpdateActivity;
import com.zenvafen.matrix_battery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsCommonActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachCellOpensItsSettingsScreen() {
        SettingsCommonActivity settings = Robolectric.buildActivity(SettingsCommonActivity.class).setup().get();
        int[] cells = {R.id.settings_message_reminder, R.id.settings_app_update, R.id.settings_rate};
        Class<?>[] screens = {SettingsMessageReminder.class, AppUpdateActivity.class, RatePage.class};
        for (int i = 0; i < cells.length; i++) {
            settings.findViewById(cells[i]).performClick();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }
}
