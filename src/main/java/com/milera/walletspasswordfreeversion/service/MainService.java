/*
 * Creates one WalletBinder over the application when the service starts, hands that same binder to
 * every client that binds, and closes it when the service is destroyed.
 */
package com.milera.walletspasswordfreeversion.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.milera.walletspasswordfreeversion.app.MyApplication;

/**
 * Holds the one WalletBinder that the bound screens share.
 */
public class MainService extends Service {
    private WalletBinder binder;

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new WalletBinder(this, (MyApplication) getApplication());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        binder.close();
        super.onDestroy();
    }
}
