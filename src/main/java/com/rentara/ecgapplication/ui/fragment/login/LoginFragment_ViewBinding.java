/*
 * Binds LoginFragment's views from a root view the caller supplies. The two edit fields share one
 * touch listener, and seven other views share one debouncing click listener; both forward to the
 * fragment. Some views become fields of the fragment, two divider views are fields only, and three
 * buttons get only the click handler. Each view with a listener is also kept in a field here, so
 * unbind can detach it after clearing the fragment's fields.
 */
package com.rentara.ecgapplication.ui.fragment.login;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rentara.ecgapplication.R;

/**
 * Holds the views bound into LoginFragment so unbind can clear them and detach their listeners.
 */
public class LoginFragment_ViewBinding implements Unbinder {
  private LoginFragment target;

  private View viewEdPhone;

  private View viewEdPswd;

  private View viewSinaLogin;

  private View viewWeixinLogin;

  private View viewQqLogin;

  private View viewImageviewShowPswd;

  private View viewBtnLogin;

  private View viewTextviewRegister;

  private View viewTextviewPswdForget;

  @UiThread
  public LoginFragment_ViewBinding(final LoginFragment target, View source) {
    this.target = target;

    View view;
    // The listener returns the fragment's onTouch result, so the fragment decides whether a touch
    // on either edit field is consumed.
    View.OnTouchListener touch = new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTouch(v, event);
      }
    };
    // One listener instance serves every clickable view, so the fragment's onClick must branch on
    // the clicked view.
    DebouncingOnClickListener click = new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    };
    // findRequiredView throws if the layout lacks the id; the string only names the binding in
    // that error.
    view = Utils.findRequiredView(source, R.id.ed_phone, "field 'ed_phone' and method 'onTouch'");
    target.ed_phone = Utils.castView(view, R.id.ed_phone, "field 'ed_phone'", EditText.class);
    viewEdPhone = view;
    view.setOnTouchListener(touch);
    view = Utils.findRequiredView(source, R.id.ed_pswd, "field 'ed_pswd' and method 'onTouch'");
    target.ed_pswd = Utils.castView(view, R.id.ed_pswd, "field 'ed_pswd'", EditText.class);
    viewEdPswd = view;
    view.setOnTouchListener(touch);
    view = Utils.findRequiredView(source, R.id.sina_login, "field 'sina_login' and method 'onClick'");
    // The three social login views are stored as plain View, so no cast check is made.
    target.sina_login = view;
    viewSinaLogin = view;
    view.setOnClickListener(click);
    view = Utils.findRequiredView(source, R.id.weixin_login, "field 'weixin_login' and method 'onClick'");
    target.weixin_login = view;
    viewWeixinLogin = view;
    view.setOnClickListener(click);
    view = Utils.findRequiredView(source, R.id.qq_login, "field 'qq_login' and method 'onClick'");
    target.qq_login = view;
    viewQqLogin = view;
    view.setOnClickListener(click);
    // phoneLine and pasLine carry no listener, so they are neither kept here nor detached in
    // unbind.
    target.phoneLine = Utils.findRequiredView(source, R.id.phoneLine, "field 'phoneLine'");
    target.pasLine = Utils.findRequiredView(source, R.id.pasLine, "field 'pasLine'");
    view = Utils.findRequiredView(source, R.id.imageview_show_pswd, "field 'imageview_show_pswd' and method 'onClick'");
    target.imageview_show_pswd = Utils.castView(view, R.id.imageview_show_pswd, "field 'imageview_show_pswd'", ImageView.class);
    viewImageviewShowPswd = view;
    view.setOnClickListener(click);
    // The login, register and forgot-password views have a click handler but no fragment field;
    // they are kept here only for unbind.
    view = Utils.findRequiredView(source, R.id.btn_login, "method 'onClick'");
    viewBtnLogin = view;
    view.setOnClickListener(click);
    view = Utils.findRequiredView(source, R.id.textview_register, "method 'onClick'");
    viewTextviewRegister = view;
    view.setOnClickListener(click);
    view = Utils.findRequiredView(source, R.id.textview_pswd_forget, "method 'onClick'");
    viewTextviewPswdForget = view;
    view.setOnClickListener(click);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginFragment target = this.target;
    // Calling unbind twice throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields stops it from referring to views of a layout that has been
    // unbound.
    target.ed_phone = null;
    target.ed_pswd = null;
    target.sina_login = null;
    target.weixin_login = null;
    target.qq_login = null;
    target.phoneLine = null;
    target.pasLine = null;
    target.imageview_show_pswd = null;

    // The shared listeners are detached view by view; sharing one instance does not remove the
    // need to clear each view.
    viewEdPhone.setOnTouchListener(null);
    viewEdPhone = null;
    viewEdPswd.setOnTouchListener(null);
    viewEdPswd = null;
    viewSinaLogin.setOnClickListener(null);
    viewSinaLogin = null;
    viewWeixinLogin.setOnClickListener(null);
    viewWeixinLogin = null;
    viewQqLogin.setOnClickListener(null);
    viewQqLogin = null;
    viewImageviewShowPswd.setOnClickListener(null);
    viewImageviewShowPswd = null;
    viewBtnLogin.setOnClickListener(null);
    viewBtnLogin = null;
    viewTextviewRegister.setOnClickListener(null);
    viewTextviewRegister = null;
    viewTextviewPswdForget.setOnClickListener(null);
    viewTextviewPswdForget = null;
  }
}
