/*
 * Fragment base that exposes its host activity cast to BaseActivity; onCreate only calls the
 * superclass.
 */
package com.milera.walletspasswordfreeversion.app;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    protected BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
