/*
 * Base activity for the app: each time content is set through any of the three setContentView
 * overloads, it walks the runtime class hierarchy and passes every declared field of each subclass
 * to a FieldInjector created for this activity. It also forwards setting reads and writes to
 * MyApplication, shows toasts from string resources, and finishes the activity when the home item
 * is selected.
 */
package com.milera.walletspasswordfreeversion.app;

import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.Field;

import shared.inject.core.field.FieldInjectionUtil;
import shared.inject.core.field.FieldInjector;
import model.password.SettingKey;

public class BaseActivity extends AppCompatActivity {
    /**
     * getDeclaredFields returns only the fields declared by that one class, private ones included,
     * which is why injectAllFields calls this once per class level.
     */
    private void injectFields(Class<?> clazz, FieldInjector injector) {
        final Field[] fields = clazz.getDeclaredFields();
        if (fields != null && fields.length > 0) {
            for (int i = 0; i < fields.length; i++) {
                FieldInjectionUtil.injectField(this, fields[i], injector);
            }
        }
    }

    // Injects the declared fields of every class from the concrete activity up to BaseActivity
    private void injectAllFields() {
        final FieldInjector injector = FieldInjector.create(this);
        // For example, with C extends B extends BaseActivity the loop injects C, then B, and stops
        // on reaching BaseActivity, so BaseActivity's own fields are never passed to the injector.
        Class clazz = getClass();
        do {
            injectFields(clazz, injector);
            clazz = clazz.getSuperclass();
        } while (clazz != BaseActivity.class);
    }

    public BaseActivity getSelf() {
        return this;
    }

    /**
     * Throws ClassCastException if the application object is not a MyApplication.
     */
    public MyApplication getWalletApp() {
        return (MyApplication) getApplication();
    }

    public String getSetting(SettingKey key, String defaultValue) {
        return getWalletApp().getSetting(key, defaultValue);
    }

    public void putSetting(SettingKey key, String value) {
        getWalletApp().putSetting(key, value);
    }

    public void showToast(int resId) {
        showToastFor(resId, Toast.LENGTH_SHORT);
    }

    public void showToastFor(int resId, int duration) {
        Toast.makeText(this, resId, duration).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The home item finishes this activity; every other item goes to the superclass.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        injectAllFields();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injectAllFields();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injectAllFields();
    }
}
