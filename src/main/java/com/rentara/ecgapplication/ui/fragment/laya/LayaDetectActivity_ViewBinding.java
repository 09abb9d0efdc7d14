/*
 * Looks up LayaDetectActivity's views in its inflated layout, casts them and stores them in the
 * activity's fields. Clicks on the start-detect button and the unbind text are routed to the
 * activity's onClick. The two clickable views are also kept here, so unbind can detach their
 * listeners after it clears the fields.
 */
package com.rentara.ecgapplication.ui.fragment.laya;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rentara.ecgapplication.R;

/**
 * Connects the screen's view fields and its two click handlers to the inflated layout, and undoes
 * this in unbind().
 */
public class LayaDetectActivity_ViewBinding implements Unbinder {
  private LayaDetectActivity target;

  private View layaStartDetectClickView;
  private View unbindLayaClickView;

  @UiThread
  public LayaDetectActivity_ViewBinding(LayaDetectActivity target) {
    // When no root is given, the window's decor view is searched, so the content view must be set
    // before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LayaDetectActivity_ViewBinding(final LayaDetectActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent; the description string only names the binding
    // in that error.
    view = Utils.findRequiredView(source, R.id.laya_start_detect, "field 'laya_start_detect' and method 'onClick'");
    target.laya_start_detect = Utils.castView(view, R.id.laya_start_detect, "field 'laya_start_detect'", Button.class);
    // Kept only so unbind can remove the listener from this view.
    layaStartDetectClickView = view;
    // Both listeners forward to the same onClick, which has to tell the two views apart by the
    // view it is passed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views without a handler use findRequiredViewAsType, which looks up and casts in one step and
    // keeps no reference here.
    target.status_describe = Utils.findRequiredViewAsType(source, R.id.status_describe, "field 'status_describe'", TextView.class);
    target.status_describe_addition = Utils.findRequiredViewAsType(source, R.id.status_describe_addition, "field 'status_describe_addition'", TextView.class);
    target.connect_status = Utils.findRequiredViewAsType(source, R.id.connect_status, "field 'connect_status'", TextView.class);
    target.connect_status_imageview = Utils.findRequiredViewAsType(source, R.id.connect_status_imageview, "field 'connect_status_imageview'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.unbind_laya, "field 'unbind_laya' and method 'onClick'");
    target.unbind_laya = Utils.castView(view, R.id.unbind_laya, "field 'unbind_laya'", TextView.class);
    unbindLayaClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LayaDetectActivity target = this.target;
    // A second unbind fails here because the target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.laya_start_detect = null;
    target.status_describe = null;
    target.status_describe_addition = null;
    target.connect_status = null;
    target.connect_status_imageview = null;
    target.unbind_laya = null;

    // The listeners capture the activity, so they are removed from the views as well as the fields
    // being cleared.
    layaStartDetectClickView.setOnClickListener(null);
    layaStartDetectClickView = null;
    unbindLayaClickView.setOnClickListener(null);
    unbindLayaClickView = null;
  }
}
