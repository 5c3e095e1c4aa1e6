/*
 * Draws a count badge as a Drawable for the cart icon. setCount stores the text and decides
 * whether anything is drawn, then asks for a redraw. draw places a filled circle in the bounds'
 * top right corner and centres the text in it. Alpha and colour filter go to both paints, so the
 * circle and the text change together.
 */
package com.taldenor.android.easyhouse.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * The cart count in a small filled circle at the top right of the cart icon. Nothing is drawn for
 * an empty count or "0".
 */
public class BadgeDrawable extends Drawable {

    private final Paint mBadgePaint;
    private final Paint mTextPaint;
    private final Rect mTxtRect = new Rect();

    /**
     * mCount and mWillDraw stay in step only through setCount. Until it is called, draw paints
     * nothing.
     */
    private String mCount = "";
    private boolean mWillDraw = false;

    public BadgeDrawable(Context context) {
        mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBadgePaint.setColor(Color.WHITE);
        mBadgePaint.setStyle(Paint.Style.FILL);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Utils.getPrimaryColor(context));
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // Converts 10sp to pixels with scaledDensity, so the text follows the user's font size
        // setting.
        mTextPaint.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!mWillDraw) {
            return;
        }
        Rect bounds = getBounds();
        float width = bounds.right - bounds.left;
        float height = bounds.bottom - bounds.top;

        // The circle sits in the top right corner, just under half the icon's size.
        float radius = ((Math.max(width, height) / 2)) / 2;
        // With that radius, the circle touches the right and top edges: its centre is (right − 12,
        // top + 12).
        float centerX = bounds.right - radius;
        float centerY = bounds.top + radius;
        canvas.drawCircle(centerX, centerY, radius, mBadgePaint);

        mTextPaint.getTextBounds(mCount, 0, mCount.length(), mTxtRect);
        // Text is drawn from its baseline, so the baseline moves down by half the measured text
        // height to centre the digits vertically. Measured text 10px tall puts the baseline 5px
        // below centerY.
        float textY = centerY + (mTxtRect.bottom - mTxtRect.top) / 2f;
        canvas.drawText(mCount, centerX, textY, mTextPaint);
    }

    public void setCount(String count) {
        mCount = count;
        mWillDraw = mCount.length() > 0 && !mCount.equals("0");
        // Asks the host view to redraw so a new count shows at once.
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        mBadgePaint.setAlpha(alpha);
        mTextPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mBadgePaint.setColorFilter(cf);
        mTextPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Most of the bounds stay unpainted, so the drawable reports itself as translucent.
        return PixelFormat.TRANSLUCENT;
    }
}
