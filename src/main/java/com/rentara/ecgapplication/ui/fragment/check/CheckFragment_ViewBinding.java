/*
 * Binds CheckFragment's view fields and click handling to a root view, and undoes that binding
 * later. The constructor looks up each required view by id and assigns it, cast to its type, to a
 * target field. For four views it attaches a DebouncingOnClickListener that forwards to
 * target.onClick, and it keeps those views so unbind can detach their listeners. unbind clears the
 * fields and listeners and works once only.
 */
package com.rentara.ecgapplication.ui.fragment.check;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rentara.ecgapplication.R;
import com.rentara.viewlibrary.view.AlerBgView;
import com.rentara.viewlibrary.view.ProgressView;
import com.telrerex.charting.charts.ECGChart;

public class CheckFragment_ViewBinding implements Unbinder {
  private CheckFragment target;

  /**
   * The four view fields below hold only the views that have click listeners, so unbind can remove
   * those listeners.
   */
  private View viewImgShowCheckMenu;

  private View viewRecordBlood;

  private View viewRightClick;

  private View viewSpinner;

  @UiThread
  public CheckFragment_ViewBinding(final CheckFragment target, View source) {
    this.target = target;

    View view;
    // Utils.findRequiredViewAsType throws if the id is missing or the view has another type, and
    // the quoted text names the field in that error.
    target.ecgChartView = Utils.findRequiredViewAsType(source, R.id.ecgChartView, "field 'ecgChartView'", ECGChart.class);
    target.alerBgView = Utils.findRequiredViewAsType(source, R.id.alerBgView, "field 'alerBgView'", AlerBgView.class);
    target.reLayout_Heart = Utils.findRequiredViewAsType(source, R.id.reLayout_Heart, "field 'reLayout_Heart'", RelativeLayout.class);
    target.containter = Utils.findRequiredViewAsType(source, R.id.containter, "field 'containter'", LinearLayout.class);
    target.reTitle = Utils.findRequiredViewAsType(source, R.id.reTitle, "field 'reTitle'", RelativeLayout.class);
    target.tvPerson = Utils.findRequiredViewAsType(source, R.id.tvPerson, "field 'tvPerson'", TextView.class);
    target.progressView = Utils.findRequiredViewAsType(source, R.id.progressView, "field 'progressView'", ProgressView.class);
    target.tvBmpRate = Utils.findRequiredViewAsType(source, R.id.tvBmpRate, "field 'tvBmpRate'", TextView.class);
    // The shared view variable is found first, then cast for the field and also reused to attach
    // the listener.
    view = Utils.findRequiredView(source, R.id.img_show_check_menu, "field 'img_show_check_menu' and method 'onClick'");
    target.img_show_check_menu = Utils.castView(view, R.id.img_show_check_menu, "field 'img_show_check_menu'", LinearLayout.class);
    viewImgShowCheckMenu = view;
    // All four listeners send clicks to the same target.onClick, which tells the sources apart by
    // the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.tvBleState = Utils.findRequiredViewAsType(source, R.id.tvBleState, "field 'tvBleState'", TextView.class);
    view = Utils.findRequiredView(source, R.id.record_blood, "field 'record_blood' and method 'onClick'");
    target.record_blood = Utils.castView(view, R.id.record_blood, "field 'record_blood'", LinearLayout.class);
    viewRecordBlood = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // The rightClick and spinner views have no field in the target; they are kept here only so
    // unbind can clear their listeners.
    view = Utils.findRequiredView(source, R.id.rightClick, "method 'onClick'");
    viewRightClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.spinner, "method 'onClick'");
    viewSpinner = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CheckFragment target = this.target;
    // A second unbind fails here, because the first one nulled this.target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clears the stored target before anything else, so the binding no longer refers to the
    // fragment.
    this.target = null;

    target.ecgChartView = null;
    target.alerBgView = null;
    target.reLayout_Heart = null;
    target.containter = null;
    target.reTitle = null;
    target.tvPerson = null;
    target.progressView = null;
    target.tvBmpRate = null;
    target.img_show_check_menu = null;
    target.tvBleState = null;
    target.record_blood = null;

    // Removing the listeners drops the anonymous listeners, which hold the fragment, from views
    // that may outlive it.
    viewImgShowCheckMenu.setOnClickListener(null);
    viewImgShowCheckMenu = null;
    viewRecordBlood.setOnClickListener(null);
    viewRecordBlood = null;
    viewRightClick.setOnClickListener(null);
    viewRightClick = null;
    viewSpinner.setOnClickListener(null);
    viewSpinner = null;
  }
}
