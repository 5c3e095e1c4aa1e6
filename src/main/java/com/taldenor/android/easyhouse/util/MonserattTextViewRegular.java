package com.taldenor.android.easyhouse.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the Montserrat-Regular font (assets/fonts/Montserrat-Regular.ttf), keeping the style (bold,
 * italic) the layout sets. The layout editor's preview keeps the default font.
 */
public class MonserattTextViewRegular extends TextView {

    public MonserattTextViewRegular(Context context) {
        super(context);
        init();
    }

    public MonserattTextViewRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MonserattTextViewRegular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (!isInEditMode()) {
            Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Regular.ttf");
            setTypeface(font, getTypeface() == null ? Typeface.NORMAL : getTypeface().getStyle());
        }
    }
}
