package com.rentara.ecgapplication.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rentara.ecgapplication.HttpService.DownloadSyncService.DownloadSyncService;
import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.app.BloodPresureConstent;
import com.rentara.ecgapplication.app.Constant;
import com.rentara.ecgapplication.i_joggle.imp.BindDeviceImp;
import com.rentara.ecgapplication.ui.activity.base.BaseCompatActivity;
import com.rentara.ecgapplication.ui.fragment.nibp.BindNibpDeviceFragment;
import com.rentara.ecgapplication.ui.fragment.nibp.NibpFragment;
import com.rentara.ecgapplication.utils.SsUtil;

import rx.functions.Action1;

/**
 * The main screen: a row of tabs under one fragment container. It shows the fragment class that
 * the events "show_fragment_tab" and "show_fragment_nipb" carry, and syncs the local tables.
 * Each fragment gets the current profile as "bundle_ssprofilebean".
 */
public class MainActivity extends BaseCompatActivity {
    public static final String BUNDLE_SSPROFILEBEAN = "bundle_ssprofilebean";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        addTab(R.string.tab_check, com.rentara.ecgapplication.ui.fragment.BindDeviceFragment.class);
        showFragment(com.rentara.ecgapplication.ui.fragment.BindDeviceFragment.class);
        addTab(R.string.tab_nibp, BindDeviceImp.getInstance().getBindDeviceWithType(BloodPresureConstent.BP_TYPE) == null
                ? BindNibpDeviceFragment.class : NibpFragment.class);
        // history tab
        // doctors tab
        // messages tab
    }

    @Override
    protected void initEvent() {
        Action1<Class<? extends Fragment>> show = new Action1<Class<? extends Fragment>>() {
            @Override
            public void call(Class<? extends Fragment> fragmentClass) {
                showFragment(fragmentClass);
            }
        };
        rxManager.on(Constant.SHOW_FRAGMENT_CHECK, show);
        rxManager.on(Constant.SHOW_FRAGMENT_NIPB, show);
    }

    /**
     * Syncs the local tables with the server once the main screen opens.
     */
    @Override
    protected void initData() {
        mCachedService.execute(new Runnable() {
            @Override
            public void run() {
                DownloadSyncService.instance().needDownloadSyc();
            }
        });
    }

    /**
     * Adds a text button to the tab row that shows the fragment class.
     */
    private void addTab(int titleRes, final Class<? extends Fragment> fragmentClass) {
        TextView tab = new TextView(this);
        tab.setText(titleRes);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(0, 24, 0, 24);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(fragmentClass);
            }
        });
        ((LinearLayout) findViewById(R.id.main_tabs)).addView(tab,
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    private void showFragment(Class<? extends Fragment> fragmentClass) {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragmentClass.isInstance(current)) {
            return;
        }
        try {
            Fragment fragment = fragmentClass.newInstance();
            Bundle args = new Bundle();
            args.putSerializable(BUNDLE_SSPROFILEBEAN, SsUtil.getInstance().getCurrentUser());
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commitAllowingStateLoss();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot show " + fragmentClass, e);
        }
    }
}
