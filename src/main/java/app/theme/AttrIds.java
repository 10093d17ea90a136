/*
 * Collects theme attribute resource ids into three static arrays, grouped as theme colours, an
 * icon, and focus colours.
 */
package app.theme;

import com.milera.walletspasswordfreeversion.R;

/**
 * Final class with only static fields. Each array holds attribute ids, not the colour or drawable
 * values they resolve to.
 */
public final class AttrIds {

    //Theme attributes
    public static final int[] themeAttrIds = new int[]{
            R.attr.colorOddItem,
            R.attr.colorBackAccessory,
            R.attr.colorTextAccessory,
            R.attr.colorEvenItem,
            R.attr.colorDownAccessory,
    };

    //Icon attributes
    public static final int[] iconAttrIds = new int[]{
            R.attr.backIcon
    };

    //Color attributes
    public static final int[] colorAttrIds = new int[]{
            R.attr.textColorFocused,
            R.attr.backgroundColorFocused,
    };
}
