/*
 * Binds the views of the blood-pressure screen into NibpFragment's fields and sends taps on five
 * of them to the fragment's onClick through one shared listener. The constructor finds each view
 * by id in source, casts it to the field's type and stores it; ButterKnife's findRequired helpers
 * throw when an id is missing or the view has the wrong type. The five clickable views are also
 * kept here so that unbind can take the listener off them. unbind works once per binding: it
 * clears target, and a second call throws.
 */
package com.rentara.ecgapplication.ui.fragment.nibp;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rentara.ecgapplication.R;

/**
 * Holds the views bound into NibpFragment so unbind can clear them and detach their listeners.
 */
public class NibpFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind, so it also records whether the bindings are
   * still live.
   */
  private NibpFragment target;

  /**
   * This field and the other view fields below exist only so unbind can remove the click listener;
   * the fragment's own field holds the same view after its cast.
   */
  private View viewNipbHistory;

  private View viewBpdeviceUnbind;

  private View viewStartDetect;

  private View viewEditBp;

  private View viewHistorytvPerson;

  @UiThread
  public NibpFragment_ViewBinding(final NibpFragment target, View source) {
    this.target = target;

    View view;
    // A single listener instance serves all five clickable views and forwards the tapped view, so
    // onClick must tell them apart by the view it receives.
    DebouncingOnClickListener click = new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    };
    // Each clickable view follows the same four steps: find it untyped, cast it into the field,
    // keep the raw view here, then attach the listener. The quoted text only names the field and
    // method in the error message.
    view = Utils.findRequiredView(source, R.id.nipb_history, "field 'nipbHistory' and method 'onClick'");
    target.nipbHistory = Utils.castView(view, R.id.nipb_history, "field 'nipbHistory'", Button.class);
    viewNipbHistory = view;
    view.setOnClickListener(click);
    // The id bpdevice_unbind fills the field nipbUnbind; the id and field names differ, so search
    // by id when changing the layout.
    view = Utils.findRequiredView(source, R.id.bpdevice_unbind, "field 'nipbUnbind' and method 'onClick'");
    target.nipbUnbind = Utils.castView(view, R.id.bpdevice_unbind, "field 'nipbUnbind'", TextView.class);
    viewBpdeviceUnbind = view;
    view.setOnClickListener(click);
    // Display-only views are found and type-checked in one call and get no listener.
    target.lastDetectHighVol = Utils.findRequiredViewAsType(source, R.id.last_detect_high_vol, "field 'lastDetectHighVol'", TextView.class);
    target.lastDetectLowVol = Utils.findRequiredViewAsType(source, R.id.last_detect_low_vol, "field 'lastDetectLowVol'", TextView.class);
    target.lastDetectHeartRate = Utils.findRequiredViewAsType(source, R.id.last_detect_heart_rate, "field 'lastDetectHeartRate'", TextView.class);
    target.lastDetectDateTime = Utils.findRequiredViewAsType(source, R.id.last_detect_date_time, "field 'lastDetectDateTime'", TextView.class);
    target.lastDetectText = Utils.findRequiredViewAsType(source, R.id.last_detect_text, "field 'lastDetectText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.start_detect, "field 'startDetect' and method 'onClick'");
    target.startDetect = Utils.castView(view, R.id.start_detect, "field 'startDetect'", Button.class);
    viewStartDetect = view;
    view.setOnClickListener(click);
    target.detect_data = Utils.findRequiredViewAsType(source, R.id.detect_data, "field 'detect_data'", TextView.class);
    target.startDetectTips = Utils.findRequiredViewAsType(source, R.id.start_detect_tips, "field 'startDetectTips'", TextView.class);
    target.lastDetectImage = Utils.findRequiredViewAsType(source, R.id.last_detect_image, "field 'lastDetectImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.edit_bp, "field 'editBp' and method 'onClick'");
    target.editBp = Utils.castView(view, R.id.edit_bp, "field 'editBp'", TextView.class);
    viewEditBp = view;
    view.setOnClickListener(click);
    // The id historytvPerson fills the field bptvPerson.
    view = Utils.findRequiredView(source, R.id.historytvPerson, "field 'bptvPerson' and method 'onClick'");
    target.bptvPerson = Utils.castView(view, R.id.historytvPerson, "field 'bptvPerson'", TextView.class);
    viewHistorytvPerson = view;
    view.setOnClickListener(click);
    // rightClick comes from the id historyrightClick and gets no listener here.
    target.rightClick = Utils.findRequiredViewAsType(source, R.id.historyrightClick, "field 'rightClick'", LinearLayout.class);
    target.bptvHistory = Utils.findRequiredViewAsType(source, R.id.tvHistory, "field 'bptvHistory'", TextView.class);
    target.lineaTitle = Utils.findRequiredViewAsType(source, R.id.lineaTitle, "field 'lineaTitle'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NibpFragment target = this.target;
    // Stops a second unbind from running, because the view fields below would already be null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's fields stops the fragment from holding views of a layout it no
    // longer shows.
    target.nipbHistory = null;
    target.nipbUnbind = null;
    target.lastDetectHighVol = null;
    target.lastDetectLowVol = null;
    target.lastDetectHeartRate = null;
    target.lastDetectDateTime = null;
    target.lastDetectText = null;
    target.startDetect = null;
    target.detect_data = null;
    target.startDetectTips = null;
    target.lastDetectImage = null;
    target.editBp = null;
    target.bptvPerson = null;
    target.rightClick = null;
    target.bptvHistory = null;
    target.lineaTitle = null;

    // Taking the listener off each view drops the views' reference to it, and through it to the
    // fragment it captured.
    viewNipbHistory.setOnClickListener(null);
    viewNipbHistory = null;
    viewBpdeviceUnbind.setOnClickListener(null);
    viewBpdeviceUnbind = null;
    viewStartDetect.setOnClickListener(null);
    viewStartDetect = null;
    viewEditBp.setOnClickListener(null);
    viewEditBp = null;
    viewHistorytvPerson.setOnClickListener(null);
    viewHistorytvPerson = null;
  }
}
