/*
 * Puts a new LoginFragment into fragment_container, inside a layout that holds only that
 * container.
 */
package com.rentara.ecgapplication.ui.activity.login;

import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.ui.activity.base.BaseCompatActivity;
import com.rentara.ecgapplication.ui.fragment.login.LoginFragment;

/**
 * The launcher: hosts the login screen.
 */
public class LoginActivity extends BaseCompatActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_container;
    }

    @Override
    protected void initView() {
        // replace rather than add, so when the activity is recreated and initView runs again, the
        // restored fragment is swapped out instead of a second one being stacked on it.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, LoginFragment.newInstance())
                .commit();
    }
}
