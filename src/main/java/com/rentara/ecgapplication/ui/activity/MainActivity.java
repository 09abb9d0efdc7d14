package com.rentara.ecgapplication.ui.activity;

import androidx.fragment.app.Fragment;

import com.rentara.ecgapplication.HttpService.DownloadSyncService.DownloadSyncService;
import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.app.Constant;
import com.rentara.ecgapplication.ui.activity.base.BaseCompatActivity;

import rx.functions.Action1;

/**
 * The main screen: a row of tabs under one fragment container. It shows the fragment class that
 * the events "show_fragment_tab" and "show_fragment_nipb" carry, and syncs the local tables.
 */
public class MainActivity extends BaseCompatActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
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

    private void showFragment(Class<? extends Fragment> fragmentClass) {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragmentClass.isInstance(current)) {
            return;
        }
        try {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragmentClass.newInstance())
                    .commitAllowingStateLoss();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot show " + fragmentClass, e);
        }
    }
}
