/*
 * Opens the doctor page by putting DoctorBasicFragment into the container, with the intent's
 * "Doctor_Info" DoctorBean as its argument.
 */
package com.rentara.ecgapplication.ui.activity;

import android.os.Bundle;

import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.ui.activity.base.BaseCompatActivity;
import com.rentara.ecgapplication.ui.fragment.DoctorBasicFragment;

/**
 * The doctor page: hosts DoctorBasicFragment with the intent's "Doctor_Info" (a DoctorBean).
 */
public class DoctorBasicActivity extends BaseCompatActivity {
    public static final String DOCTOR_INFO = "Doctor_Info";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_container;
    }

    @Override
    protected void initView() {
        // When the screen is rebuilt, the fragment manager restores the earlier fragment, so a new
        // one is made only while the container is empty.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            DoctorBasicFragment fragment = new DoctorBasicFragment();
            Bundle args = new Bundle();
            args.putSerializable(DOCTOR_INFO, getIntent().getSerializableExtra(DOCTOR_INFO));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
    }
}
