package com.rentara.ecgapplication.ui.activity.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.rentara.ecgapplication.data.imp.greendao.DaoType;
import com.rentara.ecgapplication.data.imp.greendao.DataBaseChangeMsg;
import com.rentara.ecgapplication.data.imp.greendao.DataManager;
import com.rentara.ecgapplication.ui.UIHandler;
import com.rentara.ecgapplication.ui.rx.RxManager;
import com.rentara.ecgapplication.utils.oauth.OAuthApi;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import rx.functions.Action1;

/**
 * Base of the screens: lays out getLayoutId(), binds the views, then runs initView, initEvent and
 * initData. It owns the screen's RxBus events and its UI handler.
 */
public abstract class BaseCompatActivity extends BaseActivity implements UIHandler.IHandler {
    protected String TAG = getClass().getSimpleName();
    protected Context mContext;
    protected RxManager rxManager = new RxManager();
    private UIHandler uiHandler;
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getLayoutId());
        unbinder = ButterKnife.bind(this);
        if (getDataChangeType() != null) {
            rxManager.on(DataManager.DATA_BASE_CHANGE, new Action1<DataBaseChangeMsg>() {
                @Override
                public void call(DataBaseChangeMsg msg) {
                    if (msg.daoType == getDataChangeType()) {
                        onDataBaseChanged(msg);
                    }
                }
            });
        }
        initView();
        initEvent();
        initData();
    }

    protected abstract int getLayoutId();

    protected void initView() {
    }

    protected void initEvent() {
    }

    protected void initData() {
    }

    public UIHandler getUIHandler() {
        if (uiHandler == null) {
            uiHandler = new UIHandler(this);
        }
        return uiHandler;
    }

    @Override
    public void handleMessage(Message msg) {
        onUIHandleMessage(msg);
    }

    protected void onUIHandleMessage(Message msg) {
    }

    /**
     * The local table whose changes onDataBaseChanged hears; null for none.
     */
    protected DaoType getDataChangeType() {
        return null;
    }

    public void onDataBaseChanged(DataBaseChangeMsg msg) {
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The QQ and Weibo sign-ins finish through the result of their own screens.
        OAuthApi.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        rxManager.clear();
        if (uiHandler != null) {
            uiHandler.clear();
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
