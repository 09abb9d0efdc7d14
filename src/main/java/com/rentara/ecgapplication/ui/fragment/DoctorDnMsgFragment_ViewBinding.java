/*
 * ButterKnife-style binder. The constructor finds the two required views in source and stores them
 * on the fragment. unbind clears those fields and releases the target.
 */
package com.rentara.ecgapplication.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rentara.ecgapplication.R;

public class DoctorDnMsgFragment_ViewBinding implements Unbinder {
    private DoctorDnMsgFragment target;

    @UiThread
    public DoctorDnMsgFragment_ViewBinding(DoctorDnMsgFragment target, View source) {
        this.target = target;

        target.pullToRefreshListView = Utils.findRequiredViewAsType(source, R.id.pullToRefreshListView, "field 'pullToRefreshListView'", PullToRefreshListView.class);
        target.lay_scan = Utils.findRequiredViewAsType(source, R.id.lay_scan, "field 'lay_scan'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DoctorDnMsgFragment target = this.target;
        // A second call to unbind throws, because target was already set to null by the first
        // call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pullToRefreshListView = null;
        target.lay_scan = null;
    }
}
