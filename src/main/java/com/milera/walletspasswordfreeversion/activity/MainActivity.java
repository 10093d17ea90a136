/*
 * Decides at start whether an unlock pattern exists. With none saved, it opens the
 * pattern-creation screen and closes itself; otherwise it shows its layout and binds MainService.
 * Once the service connects, the WalletBinder it returns goes to a new group fragment and a new
 * list fragment, which then fill the two containers. onGroupSelected passes a chosen group name on
 * to the list fragment. The service is unbound in onDestroy only if the bind call succeeded, and
 * the menu opens the settings screen.
 */
package com.milera.walletspasswordfreeversion.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;

import com.milera.walletspasswordfreeversion.R;
import com.milera.walletspasswordfreeversion.app.BaseActivity;
import com.milera.walletspasswordfreeversion.service.MainService;
import com.milera.walletspasswordfreeversion.service.WalletBinder;
import com.milera.walletspasswordfreeversion.view.LockPatternUtils;

import app.passwordgroup.PasswordGroupFragment;
import app.passwordgroup.PasswordListFragment;
import util.theme.ThemeHelper;

/**
 * The launcher: sends a fresh install to create its unlock pattern, else shows the groups beside
 * the entries of the selected group.
 */
public class MainActivity extends BaseActivity implements PasswordGroupFragment.GroupSelectionListener {
    private PasswordListFragment listFragment;
    private boolean bound;
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Runs after the bind from onCreate connects; the group fragment gets the binder along
            // with this activity, and the list fragment gets the same binder.
            WalletBinder binder = (WalletBinder) service;
            PasswordGroupFragment groupFragment = new PasswordGroupFragment();
            groupFragment.attachCallbacks(binder, MainActivity.this);
            listFragment = new PasswordListFragment();
            listFragment.setPasswordService(binder);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.group_container, groupFragment)
                    .replace(R.id.list_container, listFragment)
                    .commit();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragments need the bound service, so they are made anew once it is bound, not restored.
        super.onCreate(null);
        ThemeHelper.applyTheme(this);
        // getSavedPattern reads "[]" when nothing is stored, so an empty list means no pattern was
        // ever saved.
        if (LockPatternUtils.getSavedPattern(this).isEmpty()) {
            startActivity(new Intent(this, CreateUnlockPatternActivity.class));
            finish();
            // Returning here skips the bind, so bound stays false and onDestroy does not call
            // unbindService.
            return;
        }
        setContentView(R.layout.activity_main);
        bound = bindService(new Intent(this, MainService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bound) {
            unbindService(serviceConnection);
        }
    }

    @Override
    public void onGroupSelected(String groupName) {
        listFragment.setGroupName(groupName);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
