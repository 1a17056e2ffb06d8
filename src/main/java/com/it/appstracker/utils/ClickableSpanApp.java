package com.it.appstracker.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A link span drawn in the colour given to its constructor, underlined; subclasses say what a tap
 * does.
 */
public abstract class ClickableSpanApp extends ClickableSpan {
    private final int color;

    public ClickableSpanApp(int color) {
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(color);
    }
}
