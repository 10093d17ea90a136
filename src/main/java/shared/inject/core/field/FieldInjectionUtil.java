package shared.inject.core.field;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class FieldInjectionUtil {
    private FieldInjectionUtil() {
    }

    /**
     * Gives a View-typed field that is still null the view whose id has the field's name, when
     * the content view has one of its type; every other field is left alone.
     */
    public static void injectField(Object target, Field field, FieldInjector injector) {
        if (!View.class.isAssignableFrom(field.getType()) || Modifier.isStatic(field.getModifiers())) {
            return;
        }
        try {
            field.setAccessible(true);
            if (field.get(target) == null) {
                View view = injector.findView(field.getName());
                if (field.getType().isInstance(view)) {
                    field.set(target, view);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
