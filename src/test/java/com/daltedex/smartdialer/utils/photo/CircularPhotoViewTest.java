/*
 * Checks that the circular photo view draws its drawable inside a circle. Each test renders the
 * view off screen into a 100 by 100 bitmap and samples pixels. The centre pixel must carry the
 * drawable's colour. Corner pixels lie outside the inscribed circle and must be fully transparent.
 * The border test also samples a pixel near the top edge for the ring colour.
 */
package com.daltedex.smartdialer.utils.photo;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.zenvafen.matrix_battery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CircularPhotoViewTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Uses a solid red 100 by 100 bitmap, so any pixel the photo covers reads exactly Color.RED,
     * which the assertions compare against.
     */
    private static Bitmap draw(CircularPhotoView view) {
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        return draw(view, new BitmapDrawable(view.getResources(), photo));
    }

    /**
     * Measures with EXACTLY specs and lays out at 0,0 to 100,100 before drawing. Without measure
     * and layout the view would have zero size, draw nothing, and leave every pixel transparent.
     */
    private static Bitmap draw(CircularPhotoView view, Drawable drawable) {
        view.setImageDrawable(drawable);
        int spec = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        view.layout(0, 0, 100, 100);
        Bitmap out = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        return out;
    }

    @Test
    public void drawsThePhotoClippedToACircle() {
        Bitmap out = draw(new CircularPhotoView(app));
        assertEquals(Color.RED, out.getPixel(50, 50));
        // Pixel (2,2) is about 68 px from the centre (50,50), which is more than half the 100 px
        // side, so it falls outside the circle and must stay clear.
        assertEquals(0, Color.alpha(out.getPixel(2, 2)));
        assertEquals(0, Color.alpha(out.getPixel(97, 97)));
    }

    @Test
    public void aColourWithNoSizeOfItsOwnFillsTheCircle() {
        // A ColorDrawable reports no intrinsic size, so this checks that the view still stretches
        // it over the whole circle.
        Bitmap out = draw(new CircularPhotoView(app), new ColorDrawable(Color.GREEN));
        assertEquals(Color.GREEN, out.getPixel(50, 50));
        assertEquals(0, Color.alpha(out.getPixel(2, 2)));
    }

    @Test
    public void borderAttributesDrawARingAroundThePhoto() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.border, "true")
                .addAttribute(R.attr.border_width, "10px")
                .addAttribute(R.attr.border_color, "#FF0000FF")
                .build();
        Bitmap out = draw(new CircularPhotoView(app, attrs));
        // With a 10 px border, y=5 lies inside the ring at the top of the circle and reads the
        // border blue, while the centre keeps the photo's red.
        assertEquals(Color.BLUE, out.getPixel(50, 5));
        assertEquals(Color.RED, out.getPixel(50, 50));
        assertEquals(0, Color.alpha(out.getPixel(2, 2)));
    }
}
