package shared.inject.core.field;

import android.app.Activity;
import android.view.View;

/**
 * Finds the views of an activity's content view by the name of their id.
 */
public class FieldInjector {
    private final Activity activity;

    private FieldInjector(Activity activity) {
        this.activity = activity;
    }

    public static FieldInjector create(Activity activity) {
        return new FieldInjector(activity);
    }

    View findView(String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return id == 0 ? null : activity.findViewById(id);
    }
}
