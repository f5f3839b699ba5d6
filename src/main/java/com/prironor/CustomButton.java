/*
 * Gives a Button the typeface from the asset named by Global.FontName. The one- and two-argument
 * constructors pass on to the three-argument one, which loads that font unless the view is being
 * built in the layout editor.
 */
package com.prironor;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button with the Global.FontName font; transazione's keypad tells its keys apart by their text.
 */
public class CustomButton extends Button {

    public CustomButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // isInEditMode is true in the layout preview, where the asset font is not loaded.
        if (!isInEditMode()) {
            setFont();
        }
    }

    public CustomButton(final Context context, final AttributeSet attrs) {
        // android.R.attr.buttonStyle keeps the platform button look when no style is given.
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public CustomButton(final Context context) {
        this(context, null);
    }

    private void setFont() {
        // Each new button reads the font file from assets again.
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), Global.FontName);

        setTypeface(font);
    }

}
