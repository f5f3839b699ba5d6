package com.prironor;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Single-line view with the Global.FontNameBold font. It shrinks its text by one pixel on each
 * measure pass until the line is no longer ellipsized or the size is down to 1 px.
 */
public class TextFitTextViewBold extends CustomTextView {

    public TextFitTextViewBold(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setSingleLine();
        // Asset font loading is skipped in the layout editor preview.
        if (!isInEditMode()) {
            setFont();
        }

        // Ellipsizing is the signal onMeasure uses to decide whether to shrink.
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public TextFitTextViewBold(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        if (!isInEditMode()) {
            setFont();
        }

        setEllipsize(TextUtils.TruncateAt.END);
    }

    public TextFitTextViewBold(final Context context) {
        super(context);
        setSingleLine();
        if (!isInEditMode()) {
            setFont();
        }

        setEllipsize(TextUtils.TruncateAt.END);
    }

    private void setFont() {
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), Global.FontNameBold);

        setTypeface(font);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Layout l = getLayout();
        if (l != null) {
            int lines = l.getLineCount();
            if (lines > 0) {
                // The view is single-line, so this is the only line. A nonzero count means text
                // was cut.
                int ellipsisCount = l.getEllipsisCount(lines - 1);
                if (ellipsisCount > 0 && getTextSize() > 1) {
                    // Re-measures recursively down to 1 px. For example, 40 px text that fits
                    // only at 30 px takes ten passes.
                    setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            (getTextSize() - 1));

                    // Repeat until text is short enough
                    measure(widthMeasureSpec, heightMeasureSpec);
                }
            }
        }
    }

}
