/*
 * The constructor finds both views in the given source, stores them in the target's fields, and
 * routes debounced taps on lay_scan to target.OnClick. unbind reverses all of this and can run
 * only once.
 */
package com.rentara.ecgapplication.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rentara.ecgapplication.R;

/**
 * Binds the list and the scan bar by id, a tap on the bar to OnClick, and clears them on unbind.
 */
public class DoctorListFragment_ViewBinding implements Unbinder {
    private DoctorListFragment target;

    /**
     * Kept so unbind can remove the click listener after the target's field has been cleared.
     */
    private View view_lay_scan;

    @UiThread
    public DoctorListFragment_ViewBinding(final DoctorListFragment target, View source) {
        this.target = target;

        View view;
        // findRequired lookups throw when the id is missing from source, and the quoted text names
        // the field in that error.
        target.pullToRefreshListView = Utils.findRequiredViewAsType(source, R.id.pullToRefreshListView, "field 'pullToRefreshListView'", PullToRefreshListView.class);
        view = Utils.findRequiredView(source, R.id.lay_scan, "field 'lay_scan' and method 'OnClick'");
        target.lay_scan = Utils.castView(view, R.id.lay_scan, "field 'lay_scan'", LinearLayout.class);
        view_lay_scan = view;
        // DebouncingOnClickListener drops a click that arrives before the previous one has been
        // handled, so a double tap runs OnClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        DoctorListFragment target = this.target;
        // A second unbind throws, because the first one sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pullToRefreshListView = null;
        target.lay_scan = null;

        // Removing the listener drops its reference to the fragment.
        view_lay_scan.setOnClickListener(null);
        view_lay_scan = null;
    }
}
