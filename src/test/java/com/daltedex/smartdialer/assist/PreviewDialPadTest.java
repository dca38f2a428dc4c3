/*
 * Checks that the dial pad preview follows the current skin, and that the skin selector's custom
 * dial pad tab shows it. keyColour lays out and draws the pad off screen, so the colour test needs
 * no activity. The skin is a shared setting and is reset to the default after each test.
 */
package com.daltedex.smartdialer.assist;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.daltedex.smartdialer.attached.SkinManager;
import com.daltedex.smartdialer.preview.PreviewDialPad;
import com.zenvafen.matrix_battery.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreviewDialPadTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void backToTheDefaultSkin() {
        // The skin is held by the SkinManager singleton, which would otherwise keep the dark skin
        // for later tests.
        SkinManager.getInst().setSkinToDefault();
    }

    /** The colour at a point inside the "1" key, left of its text. */
    private int keyColour() {
        PreviewDialPad pad = new PreviewDialPad(app);
        // Exact 300 by 400 specs and a matching layout give a known size, so the sampled point at
        // (10, 50) always falls on the same spot of the pad.
        pad.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        pad.layout(0, 0, 300, 400);
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        pad.draw(new Canvas(bitmap));
        return bitmap.getPixel(10, 50);
    }

    @Test
    public void keysAreDrawnInTheSkinsColours() {
        SkinManager.getInst().setSkinToDefault();
        assertEquals(app.getResources().getColor(R.color.keyboard_key_normal), keyColour());

        // A pad built after the switch must draw the dark skin's key colour.
        SkinManager.getInst().setSkin(SkinManager.DARK_SKIN, true);
        assertEquals(app.getResources().getColor(R.color.skin_dark_keyboard_key_normal), keyColour());
    }

    @Test
    public void theCustomPadTabShowsThePreview() {
        ActivityController<SkinSelector> controller = Robolectric.buildActivity(SkinSelector.class,
                new Intent(app, SkinSelector.class).putExtra(SkinSelector.START_TAB, SkinSelector.TAB_CUSTOM_DIALPAD)).setup();
        // Work the selector posts while opening the tab runs only once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        SkinSelector activity = controller.get();

        FrameLayout container = activity.findViewById(R.id.preview_container);
        assertTrue(container.isShown());
        assertTrue(container.findViewById(R.id.phonepad) instanceof PreviewDialPad);
        // Tearing the activity down ends the test without leaving it running.
        controller.pause().stop().destroy();
    }
}
