/*
 * Shows NibpHistoryFragment as a screen of its own inside the activity_fragment_container layout.
 */
package com.rentara.ecgapplication.ui.fragment.nibp;

import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.ui.activity.base.BaseCompatActivity;

/**
 * NibpHistoryFragment's list as a screen of its own.
 */
public class NibpHistoryActivity extends BaseCompatActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_container;
    }

    @Override
    protected void initView() {
        // Adds the fragment only when the container is empty. After the activity is recreated, the
        // fragment manager restores the fragment itself, and adding again would put a second copy
        // on top.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new NibpHistoryFragment())
                    .commit();
        }
    }
}
