package com.taldenor.android.easyhouse.util;

import android.graphics.RectF;

/**
 * Produces the next {@link Transition} between two crop rectangles.
 */
public interface TransitionGenerator {
    /**
     * Takes the drawable's bounds and the viewport, and can be called repeatedly for successive
     * transitions.
     */
    Transition generateNextTransition(RectF drawableBounds, RectF viewport);
}
