package com.taldenor.android.easyhouse.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the Montserrat-Light font (assets/fonts/Montserrat-Light.ttf), keeping the style (bold,
 * italic) the layout sets. The layout editor's preview keeps the default font.
 */
public class MonserattTextview extends TextView {

    public MonserattTextview(Context context) {
        super(context);
        init();
    }

    public MonserattTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MonserattTextview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (!isInEditMode()) {
            Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Light.ttf");
            setTypeface(font, getTypeface() == null ? Typeface.NORMAL : getTypeface().getStyle());
        }
    }
}
