/*
 * Adds a divider below the rows of a RecyclerView. getItemOffsets reserves the line's height under
 * each row, and onDraw paints the line into that gap, spanning the padded width.
 */
package com.taldenor.android.easyhouse.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A thin grey line below every row but the last.
 */
public class SmallRecyclerDivider extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int height;

    public SmallRecyclerDivider(Context context) {
        paint.setColor(Utils.getPrimaryDarkColor(context));
        // One density-independent pixel, rounded and at least 1px. At density 2.75 this is 3px.
        height = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The space is reserved under every row, including the last.
        outRect.bottom = height;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // Loops over attached children only, skipping the last attached child, which is not
        // necessarily the adapter's last item.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            // The line starts below the child's bottom margin, in the space getItemOffsets
            // reserved.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            c.drawRect(left, top, right, top + height, paint);
        }
    }
}
