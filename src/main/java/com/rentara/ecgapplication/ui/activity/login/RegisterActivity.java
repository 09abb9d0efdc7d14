/*
 * The only behaviour is the login link's listener. Which path a tap takes depends on the boolean
 * EXTRA_TYPE extra of the intent that started this screen, read at the moment of the tap.
 */
package com.rentara.ecgapplication.ui.activity.login;

import android.content.Intent;
import android.view.View;

import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.ui.activity.base.BaseCompatActivity;
import com.rentara.ecgapplication.ui.fragment.login.LoginFragment;

/**
 * The register screen. Its login link goes back when the login screen opened it, and opens the
 * login screen otherwise.
 */
public class RegisterActivity extends BaseCompatActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {
        findViewById(R.id.textview_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing extra reads as false and leads to opening the login screen.
                if (getIntent().getBooleanExtra(LoginFragment.EXTRA_TYPE, false)) {
                    finish();
                    return;
                }
                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                // Sets the same flag on the login screen it opens. This screen is not finished, so
                // it stays below that screen.
                intent.putExtra(LoginFragment.EXTRA_TYPE, true);
                startActivity(intent);
            }
        });
    }
}
