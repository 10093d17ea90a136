/*
 * Checks MaterialThemeOverlay.wrap on a light-themed context. With no default style it returns the
 * context unchanged. With the colored bottom app bar style it adds one wrapper carrying that
 * style's theme overlay, and wraps no further when called again. An android:theme among the view
 * attributes is applied above the overlay, and focusedColor compares two contexts through one
 * attribute of the app's themes.
 */
package com.google.android.material.theme.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MaterialThemeOverlayTest {
    private static final int STYLE = R.style.Widget_MaterialComponents_BottomAppBar_Colored;

    private static int focusedColor(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(com.milera.walletspasswordfreeversion.R.attr.textColorFocused, value, true);
        return value.data;
    }

    @Test
    public void wrapsOnceWithTheOverlayAndTheViewsThemeOnTop() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), com.milera.walletspasswordfreeversion.R.style.LightTheme);
        // A default style of 0 leaves nothing to overlay.
        assertSame(context, MaterialThemeOverlay.wrap(context, null, 0, 0));

        Context wrapped = MaterialThemeOverlay.wrap(context, null, 0, STYLE);
        assertNotSame(context, wrapped);
        assertEquals(R.style.ThemeOverlay_MaterialComponents_BottomAppBar_Primary, ((ContextThemeWrapper) wrapped).getThemeResId());
        // The already wrapped context comes back as it is, without a second layer.
        assertSame(wrapped, MaterialThemeOverlay.wrap(wrapped, null, 0, STYLE));

        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.theme, "@style/DarkTheme").build();
        Context themed = MaterialThemeOverlay.wrap(context, attrs, 0, STYLE);
        Context dark = new ContextThemeWrapper(context, com.milera.walletspasswordfreeversion.R.style.DarkTheme);
        // The focused color must match a plain DarkTheme context, so the view's own theme wins
        // over the overlay.
        assertEquals(focusedColor(dark), focusedColor(themed));
    }
}
