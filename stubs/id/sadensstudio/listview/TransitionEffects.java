// Stand-in for the list library's effects (not served by a registry): the JAZZY_EFFECT index's effect;
// SettingActivity lists their names in the same order (R.array.list_effects).
package id.sadensstudio.listview;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public final class TransitionEffects {
    private static final TransitionEffect[] EFFECTS = {
            new TransitionEffect() {
                @Override
                public void apply(View item, boolean scrollingDown) {
                }
            },
            new TransitionEffect() {
                @Override
                public void apply(View item, boolean scrollingDown) {
                    start(item, new AlphaAnimation(0f, 1f));
                }
            },
            new TransitionEffect() {
                @Override
                public void apply(View item, boolean scrollingDown) {
                    start(item, new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, scrollingDown ? 1f : -1f, Animation.RELATIVE_TO_SELF, 0f));
                }
            },
            new TransitionEffect() {
                @Override
                public void apply(View item, boolean scrollingDown) {
                    start(item, new ScaleAnimation(0.5f, 1f, 0.5f, 1f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
                }
            }
    };

    private TransitionEffects() {
    }

    private static void start(View item, Animation animation) {
        animation.setDuration(300);
        item.startAnimation(animation);
    }

    public static TransitionEffect forIndex(int index) {
        return EFFECTS[index];
    }
}
