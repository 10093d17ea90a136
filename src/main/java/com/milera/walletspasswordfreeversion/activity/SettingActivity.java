/*
 * Builds the settings screen from five clickable rows and binds MainService so that export and
 * import can work through its WalletBinder. The binder field is filled by the connection callback
 * and cleared again on disconnect. The export and import dialogs receive whatever that field holds
 * when their row is clicked. The dark theme and list effect rows store the user's choice, and the
 * pattern row opens the screen that changes the unlock pattern. The service is unbound in
 * onDestroy.
 */
package com.milera.walletspasswordfreeversion.activity;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;

import com.milera.walletspasswordfreeversion.R;
import com.milera.walletspasswordfreeversion.app.BaseActivity;
import com.milera.walletspasswordfreeversion.service.MainService;
import com.milera.walletspasswordfreeversion.service.WalletBinder;

import app.backup.dialog.ExportDialog;
import app.backup.dialog.ImportDialog;
import model.password.SettingKey;
import util.theme.ThemeHelper;

/**
 * One row each: change the unlock pattern, dark theme, list transition effect, export, import.
 */
public class SettingActivity extends BaseActivity {
    /**
     * Null until onServiceConnected runs, and null again after onServiceDisconnected.
     */
    private WalletBinder binder;
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (WalletBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binder = null;
        }
    };

    private void showEffectChooser() {
        // The effect is stored as the string form of its position in R.array.list_effects, with
        // "0" (the first item) when nothing was chosen yet; that number marks the checked item.
        int current = Integer.parseInt(getSetting(SettingKey.JAZZY_EFFECT, "0"));
        new AlertDialog.Builder(this)
                .setTitle(R.string.setting_list_effect)
                .setSingleChoiceItems(R.array.list_effects, current, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking the third item, for example, stores "2"; the dialog then closes
                        // at once, with no confirm button.
                        putSetting(SettingKey.JAZZY_EFFECT, String.valueOf(which));
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.setting_change_pattern).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, ChangeUnlockPatternActivity.class));
            }
        });
        CheckBox darkTheme = findViewById(R.id.setting_dark_theme);
        // The box is ticked before the listener is attached, so showing the saved state does not
        // call setDarkTheme.
        darkTheme.setChecked(ThemeHelper.isDarkTheme(this));
        darkTheme.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ThemeHelper.setDarkTheme(SettingActivity.this, isChecked);
            }
        });
        findViewById(R.id.setting_list_effect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEffectChooser();
            }
        });
        findViewById(R.id.setting_export).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The binder is read when the row is clicked, not when this listener is created.
                new ExportDialog(SettingActivity.this, binder).show();
            }
        });
        findViewById(R.id.setting_import).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ImportDialog(SettingActivity.this, binder).show();
            }
        });
        bindService(new Intent(this, MainService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(serviceConnection);
    }
}
