/*
 * Runs each fragment's shared setup in onCreateView and tears it down in two stages. View bindings
 * are released in onDestroyView, while the RxManager subscriptions and the UI handler are released
 * in onDestroy. They therefore outlive the view while the fragment itself still exists. The
 * presenter and model come from the subclass's generic superclass by reflection unless
 * isEnabledMVP returns false. mContext is the host activity, set in onAttach, and is used for
 * strings and toasts.
 */
package com.rentara.ecgapplication.ui.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.rentara.ecgapplication.app.ECGApplication;
import com.rentara.ecgapplication.data.imp.greendao.DaoType;
import com.rentara.ecgapplication.data.imp.greendao.DataBaseChangeMsg;
import com.rentara.ecgapplication.data.imp.greendao.DataManager;
import com.rentara.ecgapplication.ui.UIHandler;
import com.rentara.ecgapplication.ui.mvp.model.base.BaseModel;
import com.rentara.ecgapplication.ui.mvp.presenter.base.BasePresenter;
import com.rentara.ecgapplication.ui.rx.RxManager;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.ExecutorService;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import pub.devrel.easypermissions.EasyPermissions;
import rx.functions.Action1;

/**
 * Base of the fragments: inflates getLayoutResource(), binds the views, makes the presenter and
 * model named by the type arguments, then runs initView, initEvent and initData. Permission
 * results come back through EasyPermissions to onPermissionsGranted/onPermissionsDenied.
 */
public abstract class BaseCompatFragment<P extends BasePresenter, M extends BaseModel> extends Fragment
        implements EasyPermissions.PermissionCallbacks, UIHandler.IHandler {
    protected String TAG = getClass().getSimpleName();
    /**
     * Set in onAttach; it is the host activity, not a plain Context.
     */
    protected Activity mContext;
    protected RxManager rxManager = new RxManager();
    /**
     * The same worker pool ECGApplication hands to the activities.
     */
    protected ExecutorService mCachedService = ECGApplication.mCachedService;
    /**
     * Replaced on each onCreateView by the newly inflated layout.
     */
    protected View rootView;
    protected P mPresenter;
    protected M mModel;
    private UIHandler uiHandler;
    private Unbinder unbinder;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast fails with ClassCastException when the host context is not an Activity.
        mContext = (Activity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutResource(), container, false);
        // Bound against rootView rather than the activity, so the lookups search only this
        // fragment's layout.
        unbinder = ButterKnife.bind(this, rootView);
        // The presenter and model are made before the init hooks run, so those hooks can use them.
        if (isEnabledMVP()) {
            setPresenter();
        }
        // Events whose daoType equals getDataChangeType go to onDataBaseChanged, and all others
        // are dropped.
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
        return rootView;
    }

    protected abstract int getLayoutResource();

    protected boolean isEnabledMVP() {
        return true;
    }

    /**
     * Makes mPresenter and mModel from the fragment's type arguments.
     */
    @SuppressWarnings("unchecked")
    public void setPresenter() {
        // Reads the direct superclass of the concrete class. For X extends
        // BaseCompatFragment<APresenter, AModel>, args[0] is APresenter and args[1] is AModel.
        // When that superclass is not parameterized, both fields stay null.
        Type type = getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            try {
                // newInstance needs a reachable no-argument constructor. The ClassCastException
                // case covers a type argument that is not a plain Class, such as a type variable.
                // Either failure is rethrown as IllegalStateException naming the fragment.
                mPresenter = (P) ((Class<?>) args[0]).newInstance();
                mModel = (M) ((Class<?>) args[1]).newInstance();
            } catch (ReflectiveOperationException | ClassCastException e) {
                throw new IllegalStateException("cannot create the presenter of " + TAG, e);
            }
        }
    }

    protected void initView() {
    }

    protected void initEvent() {
    }

    protected void initData() {
    }

    public UIHandler getUIHandler() {
        // Made on first use; onDestroy clears it only if it exists.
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

    public boolean hasPermissions(Context context, String... perms) {
        return EasyPermissions.hasPermissions(context, perms);
    }

    public void requiresPermission(String[] perms, String rationale, int requestCode) {
        // EasyPermissions takes the rationale and request code first and the permissions last.
        EasyPermissions.requestPermissions(this, rationale, requestCode, perms);
    }

    /**
     * Called when the permissions asked for are already held.
     */
    protected void hasPermission() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions sort the results and call onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    }

    public String getFragmentString(int resId) {
        // Reads through the host activity, so it works only while the fragment is attached.
        return mContext.getString(resId);
    }

    public void showToastMsg(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The screen's title in events and logs.
     */
    protected String getEventTitle() {
        return TAG;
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
        Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Bindings go with the view, and setting unbinder to null stops a second unbind, which
        // would throw.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Subscriptions and queued messages are cleared only when the fragment itself is
        // destroyed, not when its view is.
        rxManager.clear();
        if (uiHandler != null) {
            uiHandler.clear();
        }
    }
}
