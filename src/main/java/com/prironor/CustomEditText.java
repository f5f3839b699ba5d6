/*
 * An EditText that, when built outside the layout editor, draws its text in the asset font named
 * by Global.FontName; the shorter constructors chain into the three-argument one, so the font is
 * set however the view is created.
 */
package com.prironor;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText with the Global.FontName font.
 */
public class CustomEditText extends EditText {

    public CustomEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Asset font loading is skipped in the layout editor preview.
        if (!isInEditMode()) {
            setFont();
        }
    }

    public CustomEditText(final Context context, final AttributeSet attrs) {
        // The platform editTextStyle default keeps the usual edit-field look when the layout gives
        // no style of its own.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public CustomEditText(final Context context) {
        this(context, null);
    }

    private void setFont() {
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), Global.FontName);

        setTypeface(font);
    }

}
