package com.google.android.material.theme.overlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

/**
 * Utility class to apply a theme overlay that overlays any relevant theme attributes if needed.
 */
public class MaterialThemeOverlay {

  /**
   * Index 0 is android:theme and index 1 the second theme attribute; the method reads them by
   * these positions, so the order must stay.
   */
  private static final int[] ANDROID_THEME_OVERLAY_ATTRS = {android.R.attr.theme, R.attr.theme};
  private static final int[] MATERIAL_THEME_OVERLAY_ATTR = {R.attr.materialThemeOverlay};

  private static int obtainAndroidThemeOverlayId(Context context, AttributeSet attrs) {
    TypedArray typedArray = context.obtainStyledAttributes(attrs, ANDROID_THEME_OVERLAY_ATTRS);

    // A theme can be given by either attribute; if both are specified, android:theme takes
    // precedence.
    int androidThemeId = typedArray.getResourceId(0 /* android:theme attribute index*/, 0 /* defValue */);
    int appThemeId = typedArray.getResourceId(1 /* second theme attribute index */, 0);

    typedArray.recycle();

    // Zero means neither attribute was set, and the caller then skips applying any theme.
    return androidThemeId == 0 ? appThemeId : androidThemeId;
  }

  private static int obtainMaterialThemeOverlayId(
      Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    TypedArray a = context.obtainStyledAttributes(attrs, MATERIAL_THEME_OVERLAY_ATTR, defStyleAttr, defStyleRes);
    int overlayThemeId = a.getResourceId(0, 0);
    a.recycle();
    return overlayThemeId;
  }

  /** Returns a wrapped {@link Context} if needed to apply a theme overlay. */
  public static Context wrap(
      Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    int overlayThemeId = obtainMaterialThemeOverlayId(context, attrs, defStyleAttr, defStyleRes);
    boolean needsWrap = overlayThemeId != 0;
    // Skips wrapping again when the context is already a ContextThemeWrapper carrying the same overlay, so nested
    // views don't stack identical wrappers.
    boolean alreadyWrapped =
        context instanceof ContextThemeWrapper
            && ((ContextThemeWrapper) context).getThemeResId() == overlayThemeId;
    if (needsWrap && !alreadyWrapped) {
      Context wrappedContext = new ContextThemeWrapper(context, overlayThemeId);

      // The theme attributes are read from the original context
      int androidThemeId = obtainAndroidThemeOverlayId(context, attrs);
      boolean shouldApplyOverlay = androidThemeId != 0;
      if (shouldApplyOverlay) {
        // Forced on top of the overlay so a theme set on the view itself wins over the overlay's
        // values.
        wrappedContext.getTheme().applyStyle(androidThemeId, /* force= */ true);
      }

      return wrappedContext;
    }

    return context;
  }
}
