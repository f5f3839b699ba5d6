/*
 * Gives a Button a bold asset typeface. The one- and two-argument constructors pass on to the
 * three-argument one, which loads the font except in the layout editor's preview.
 */
package com.prironor;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Text button with the asset font of TextFitTextViewBold2.
 */
public class CustomTextButton2 extends Button {

    public CustomTextButton2(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            setFont();
        }
    }

    public CustomTextButton2(final Context context, final AttributeSet attrs) {
        // android.R.attr.buttonStyle keeps the platform button look when no style is given.
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public CustomTextButton2(final Context context) {
        this(context, null);
    }

    private void setFont() {
        // The asset name is fixed here rather than taken from Global.FontName, so changing that
        // setting leaves these buttons as they are.
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "Orbitron-Bold.ttf");

        setTypeface(font);
    }

}
