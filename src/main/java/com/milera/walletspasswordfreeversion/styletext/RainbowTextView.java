/*
 * Colours each character of the given text with its own span, cycling through seven fixed colours.
 */
package com.milera.walletspasswordfreeversion.styletext;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows its text with the letters coloured in turn through a rainbow.
 */
public class RainbowTextView extends TextView {
    private static final int[] RAINBOW = {Color.rgb(229, 57, 53), Color.rgb(251, 140, 0), Color.rgb(253, 216, 53),
            Color.rgb(67, 160, 71), Color.rgb(30, 136, 229), Color.rgb(57, 73, 171), Color.rgb(142, 36, 170)};

    public RainbowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRainbowText(String text) {
        SpannableString spannable = new SpannableString(text);
        for (int i = 0; i < text.length(); i++) {
            // The colour is picked by position modulo seven: characters 0 to 6 take the seven
            // colours in order, and character 7 starts again at the first. An empty string sets no
            // spans.
            spannable.setSpan(new ForegroundColorSpan(RAINBOW[i % RAINBOW.length]), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(spannable);
    }
}
