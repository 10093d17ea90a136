// Stand-in for the list library's TransitionEffect (not served by a registry): what an effect does to a row coming into view.
package id.sadensstudio.listview;

import android.view.View;

public interface TransitionEffect {
    void apply(View item, boolean scrollingDown);
}
