/*
 * Shows the activity_forget_password layout and adds no behaviour of its own, since every base
 * hook stays empty.
 */
package com.rentara.ecgapplication.ui.activity.login;

import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.ui.activity.base.BaseCompatActivity;

/**
 * The forgotten-password screen.
 */
public class ForgetPasswordActivity extends BaseCompatActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_password;
    }
}
