/*
 * Binds the views of a device-binding screen onto a fragment's fields and sends four clickable
 * views to the fragment's single onClick handler. The constructor looks up each view by id under
 * the given source view, casts it to the expected widget type and stores it on the target. It also
 * keeps the four clickable views here so their listeners can be removed later. unbind must run
 * once, after the views are no longer used: it clears every bound field and detaches the
 * listeners, and a second call throws.
 */
package com.rentara.ecgapplication.ui.fragment;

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

public class BindDeviceFragment_ViewBinding implements Unbinder {
  /**
   * Fragment that receives the views; unbind sets this to null, which is how a repeated unbind is
   * detected.
   */
  private BindDeviceFragment target;

  /**
   * Clickable views kept only so unbind can detach their listeners, separately from nulling the
   * fragment's own fields.
   */
  private View scanDeviceToBondClickView;
  private View okBondClickView;
  private View restartScanClickView;
  private View bondFaildReBondClickView;

  /**
   * Each required lookup fails if the id is absent under source, and the description string names
   * the field or method in that error. For a clickable id, the view is fetched once and then
   * reused for the cast, the kept reference and the listener.
   */
  @UiThread
  public BindDeviceFragment_ViewBinding(final BindDeviceFragment target, View source) {
    this.target = target;

    View view;
    target.scan_layout = Utils.findRequiredViewAsType(source, R.id.scan_layout, "field 'scan_layout'", RelativeLayout.class);
    target.toBondDeviceLayout = Utils.findRequiredViewAsType(source, R.id.toBondDeviceLayout, "field 'toBondDeviceLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.scanDeviceToBond, "field 'scanDeviceToBond' and method 'onClick'");
    target.scanDeviceToBond = Utils.castView(view, R.id.scanDeviceToBond, "field 'scanDeviceToBond'", Button.class);
    scanDeviceToBondClickView = view;
    // DebouncingOnClickListener drops clicks that arrive before the previous one has been handled,
    // so a quick double-tap reaches onClick once. All four clickable views share target.onClick,
    // which receives the clicked view to tell them apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.deviceFoundedLayout = Utils.findRequiredViewAsType(source, R.id.deviceFoundedlayout, "field 'deviceFoundedLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ok_bond, "field 'ok_bond' and method 'onClick'");
    target.ok_bond = Utils.castView(view, R.id.ok_bond, "field 'ok_bond'", Button.class);
    okBondClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.deviceSnTextView = Utils.findRequiredViewAsType(source, R.id.devicesn, "field 'deviceSnTextView'", TextView.class);
    target.scanning = Utils.findRequiredViewAsType(source, R.id.scanning, "field 'scanning'", LinearLayout.class);
    target.scanning_scan = Utils.findRequiredViewAsType(source, R.id.scanning_scan, "field 'scanning_scan'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.restartScan, "field 'restartScan' and method 'onClick'");
    target.restartScan = Utils.castView(view, R.id.restartScan, "field 'restartScan'", TextView.class);
    restartScanClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tips = Utils.findRequiredViewAsType(source, R.id.tips, "field 'tips'", TextView.class);
    target.deviceBondFaild = Utils.findRequiredViewAsType(source, R.id.device_bond_faild, "field 'deviceBondFaild'", LinearLayout.class);
    target.bond_faild_reason_title = Utils.findRequiredViewAsType(source, R.id.bond_faild_reason_title, "field 'bond_faild_reason_title'", TextView.class);
    target.bond_faild_reason = Utils.findRequiredViewAsType(source, R.id.bond_faild_reason, "field 'bond_faild_reason'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bond_faild_reBond, "field 'bond_faild_reBond' and method 'onClick'");
    target.bond_faild_reBond = Utils.castView(view, R.id.bond_faild_reBond, "field 'bond_faild_reBond'", Button.class);
    bondFaildReBondClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.bonding_bondsucceedlayout = Utils.findRequiredViewAsType(source, R.id.bonding_bondsucceedlayout, "field 'bonding_bondsucceedlayout'", LinearLayout.class);
    target.bonding = Utils.findRequiredViewAsType(source, R.id.bonding, "field 'bonding'", ImageView.class);
    target.bonding_bondsucceed = Utils.findRequiredViewAsType(source, R.id.bonding_bondsucceed, "field 'bonding_bondsucceed'", TextView.class);
    target.bonding_succeed = Utils.findRequiredViewAsType(source, R.id.bonding_succeed, "field 'bonding_succeed'", ImageView.class);
    target.bond_deviceID = Utils.findRequiredViewAsType(source, R.id.bond_deviceID, "field 'bond_deviceID'", TextView.class);
  }

  /**
   * Reads and clears target before anything else, so a second call reaches the exception instead
   * of nulling fields that are already cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    BindDeviceFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scan_layout = null;
    target.toBondDeviceLayout = null;
    target.scanDeviceToBond = null;
    target.deviceFoundedLayout = null;
    target.ok_bond = null;
    target.deviceSnTextView = null;
    target.scanning = null;
    target.scanning_scan = null;
    target.restartScan = null;
    target.tips = null;
    target.deviceBondFaild = null;
    target.bond_faild_reason_title = null;
    target.bond_faild_reason = null;
    target.bond_faild_reBond = null;
    target.bonding_bondsucceedlayout = null;
    target.bonding = null;
    target.bonding_bondsucceed = null;
    target.bonding_succeed = null;
    target.bond_deviceID = null;

    // Setting the listener to null drops the anonymous listener, which holds the fragment through
    // the captured final target parameter.
    scanDeviceToBondClickView.setOnClickListener(null);
    scanDeviceToBondClickView = null;
    okBondClickView.setOnClickListener(null);
    okBondClickView = null;
    restartScanClickView.setOnClickListener(null);
    restartScanClickView = null;
    bondFaildReBondClickView.setOnClickListener(null);
    bondFaildReBondClickView = null;
  }
}
