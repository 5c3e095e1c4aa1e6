package com.taldenor.android.easyhouse.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText in the Montserrat-Regular font (assets/fonts/Montserrat-Regular.ttf), keeping the style (bold,
 * italic) the layout sets. The layout editor's preview keeps the default font.
 */
public class MonteserattEditText extends EditText {

    public MonteserattEditText(Context context) {
        super(context);
        init();
    }

    public MonteserattEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MonteserattEditText(Context context, AttributeSet attrs, int defStyleAttr) {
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
