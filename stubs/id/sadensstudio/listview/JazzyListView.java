// Stand-in for the list library's JazzyListView (not served by a registry): a ListView that runs its
// TransitionEffect on each row as the row scrolls into view.
package id.sadensstudio.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class JazzyListView extends ListView implements AbsListView.OnScrollListener {
    private TransitionEffect effect = TransitionEffects.forIndex(0);
    private int firstVisible = -1;
    private int lastVisible = -1;

    public JazzyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        this.effect = effect;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int last = firstVisibleItem + visibleItemCount - 1;
        if (firstVisible != -1) {
            for (int position = firstVisibleItem; position < Math.min(firstVisible, last + 1); position++) {
                effect.apply(getChildAt(position - firstVisibleItem), false);
            }
            for (int position = Math.max(lastVisible + 1, firstVisibleItem); position <= last; position++) {
                effect.apply(getChildAt(position - firstVisibleItem), true);
            }
        }
        firstVisible = firstVisibleItem;
        lastVisible = last;
    }
}
