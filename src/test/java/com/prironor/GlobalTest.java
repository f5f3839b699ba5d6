/*
 * Robolectric checks on Global's text, view, device and bitmap helpers and on the views that
 * shrink their text to fit. Every check goes through the Global singleton, which also serves as
 * the Context that builds views, opens assets and gets system services. The bitmap checks run with
 * native graphics, so real pixels are compressed and rotated.
 */
package com.prironor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Global's helpers (job 14) and the views whose text fits (job 15). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlobalTest {

    /**
     * The same instance is the Context for the custom views, getAssets and getSystemService below.
     */
    private final Global global = Global.getSingleton();

    @Test
    public void textHelpers() {
        // A comma is read as the decimal point, so "12,5" gives 12.5, and text that cannot be
        // parsed gives 0 rather than an exception.
        assertEquals(12.5, global.ConvertToDouble("12,5"), 0);
        assertEquals(0, global.ConvertToDouble("abc"), 0);
        assertEquals("", global.CheckMap(null));
        assertEquals("a", global.CheckMap("a"));
        assertEquals("http://www.sito.it", global.convtHttp_Address("www.sito.it "));
        assertEquals("https://sito.it", global.convtHttp_Address("https://sito.it"));
        assertEquals("", global.convtHttp_Address(""));
    }

    @Test
    public void viewHelpersShowNullAsEmpty() {
        CustomTextView view = new CustomTextView(global);
        // Show returns the view it was given, so calls can be chained.
        assertSame(view, global.Show(view, "testo"));
        assertEquals("testo", view.getText().toString());
        // A null value clears the text instead of showing the word null.
        global.Show(view, null);
        assertEquals("", view.getText().toString());
        CustomTextViewBold bold = new CustomTextViewBold(global);
        global.ShowBold(bold, null);
        assertEquals("", bold.getText().toString());
        CustomEditText edit = new CustomEditText(global);
        global.Show2(edit, "1");
        assertEquals("1", edit.getText().toString());
    }

    @Test
    @Config(qualifiers = "w320dp-h600dp-mdpi")
    public void deviceHelpers() {
        // The qualifiers fix the screen size and density, so getHeight returns the same value on
        // every run.
        assertEquals(70, global.getHeight());
        assertTrue(global.isInternetConnection());
        // With no active network, isInternetConnection reports false.
        shadowOf((ConnectivityManager) global.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(global.isInternetConnection());
    }

    @Test
    public void bitmapHelpers() throws Exception {
        assertEquals(48, global.LoadFromResource(R.drawable.logo).getWidth());
        // A string that is not a URL does not throw; the result is a bitmap the same width as the
        // logo, 48.
        Bitmap icon = global.LoadFromUrl("non un url");
        assertEquals(48, icon.getWidth());
        assertNull(global.blur(null));

        // A 40 by 20 JPEG read back carries no orientation tag, so Gira keeps the width at 40.
        Bitmap image = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg.toByteArray()));
        assertEquals(40, global.Gira(image, exif).getWidth());
        // A rotate-90 tag swaps the sides: 40 by 20 becomes 20 wide and 40 tall.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        Bitmap turned = global.Gira(image, exif);
        assertEquals(20, turned.getWidth());
        assertEquals(40, turned.getHeight());
    }

    @Test
    public void textFitsInTheFontTheClassNames() {
        assertFits(new TextFitTextView(global), Global.FontName);
        assertFits(new TextFitTextViewBold(global), Global.FontNameBold);
        assertFits(new TextFitTextViewBold2(global), "Orbitron-Bold.ttf");
    }

    /**
     * A 100 by 50 cell with 40-size text that cannot fit must shrink the text rather than cut it
     * with an ellipsis, and the font is compared by identity.
     */
    private void assertFits(TextView view, String font) {
        FrameLayout layout = new FrameLayout(global);
        layout.addView(view, new FrameLayout.LayoutParams(100, 50));
        view.setTextSize(40);
        view.setText("Un testo molto lungo per la cella");
        float size = view.getTextSize();
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        assertTrue(view.getTextSize() < size);
        assertEquals(0, view.getLayout().getEllipsisCount(0));
        assertSame(Typeface.createFromAsset(global.getAssets(), font), view.getTypeface());
        // With zero width nothing fits, so the size drops to the floor of 1.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        assertEquals(1, view.getTextSize(), 0);
    }
}
