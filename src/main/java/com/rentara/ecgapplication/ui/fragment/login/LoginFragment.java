/*
 * Login screen for phone or email plus password, with QQ, WEIXIN and SINA sign-in through
 * OAuthApi. A login tap goes through loginVer, which makes sure five runtime permissions are held,
 * requesting them and handling the grant or denial callbacks, before vertify checks the fields and
 * passes them to HttpServiceManager.requestLogin. Third-party sign-in calls OAuthApi.doOauthVerify
 * with this fragment as the callback. onComplete takes the platform's id from the returned JSON
 * and calls oauthLogin, while onError and onCancel show toasts and close WXEntryActivity. On each
 * resume the fields are refilled from saved preferences, and a privacy dialog appears until the
 * user agrees.
 */
package com.rentara.ecgapplication.ui.fragment.login;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rentara.ecgapplication.HttpService.manager.HttpServiceManager;
import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.app.ECGApplication;
import com.rentara.ecgapplication.event.IKEventManager;
import com.rentara.ecgapplication.ui.activity.base.BaseCompatActivity;
import com.rentara.ecgapplication.ui.activity.login.ForgetPasswordActivity;
import com.rentara.ecgapplication.ui.activity.login.RegisterActivity;
import com.rentara.ecgapplication.ui.fragment.base.BaseCompatFragment;
import com.rentara.ecgapplication.ui.mvp.icontract.LoginContract;
import com.rentara.ecgapplication.ui.mvp.model.LoginModel;
import com.rentara.ecgapplication.ui.mvp.presenter.LoginPresenter;
import com.rentara.ecgapplication.utils.DoubleClickUtil;
import com.rentara.ecgapplication.utils.LogUtils;
import com.rentara.ecgapplication.utils.RegexUtils;
import com.rentara.ecgapplication.utils.SPUtils;
import com.rentara.ecgapplication.utils.ViewClickUtil;
import com.rentara.ecgapplication.utils.act_manager.ActivityUtils;
import com.rentara.ecgapplication.utils.oauth.OAuthApi;
import com.rentara.ecgapplication.utils.oauth.OAuthCallBack;
import com.rentara.ecgapplication.utils.oauth.OAuthConstant;
import com.telrerex.ecg.jijian.wxapi.WXEntryActivity;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 登陆分类
 */
public class LoginFragment extends BaseCompatFragment<LoginPresenter, LoginModel> implements LoginContract.View, OAuthCallBack {
    /**
     * Read from the hosting activity's intent in the register branch, where true finishes that
     * activity instead of opening RegisterActivity; the intent sent to RegisterActivity carries it
     * as true.
     */
    public static final String EXTRA_TYPE = "EXTRA_TYPE";
    /**
     * Request code passed with the permission request and matched in both permission callbacks, so
     * results for other codes are ignored here.
     */
    private static final int REQUEST_PHONE_STATE = 100;
    @BindView(R.id.ed_phone)
    EditText ed_phone;
    @BindView(R.id.ed_pswd)
    EditText ed_pswd;
    @BindView(R.id.sina_login)
    View sina_login;
    @BindView(R.id.weixin_login)
    View weixin_login;
    @BindView(R.id.qq_login)
    View qq_login;
    @BindView(R.id.phoneLine)
    View phoneLine;
    @BindView(R.id.pasLine)
    View pasLine;
    @BindView(R.id.imageview_show_pswd)
    ImageView imageview_show_pswd;
    /**
     * Starts false, matching the masked transformation set in initView; showAndHidePswd reads it
     * and then flips it.
     */
    private boolean isPasswordShow = false;
    /**
     * Sent after a 1000 ms delay when btn_login is pressed down; onUIHandleMessage routes it to
     * loginVer, which removes any pending copy first.
     */
    private final static int MSG_ONTOUCH_LOGIN = 0x01;

    @Override
    public void setPresenter() {
        // After the base setup, the presenter receives the model and this fragment as its view,
        // and this fragment again as its common base callbacks.
        super.setPresenter();
        mPresenter.setVM(mModel, this);
        mPresenter.setBaseCompatCommon(this);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fm_login_type;
    }

    @Override
    protected void initView() {
        // The password field starts masked, matching isPasswordShow being false.
        ed_pswd.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @Override
    protected void initData() {
        super.initData();
        ViewClickUtil.viewClick(sina_login);
        ViewClickUtil.viewClick(weixin_login);
        ViewClickUtil.viewClick(qq_login);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume and fills both fields only when the saved "mobile" and
        // "pasword_edit" values are both non-empty; otherwise whatever is already typed stays.
        final String mobile = ECGApplication.getSpUtils().getString("mobile");
        final String password = ECGApplication.getSpUtils().getString("pasword_edit");
        if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(password)) {
            ed_phone.setText(mobile);
            ed_pswd.setText(password);
        }

        //隐私政策弹窗
        final SPUtils spUtils = ECGApplication.getSpUtils();
        // Shown on every resume until "is_agree" is stored as true. Only the agree button stores
        // it; the see-more button opens the policy page in a viewer without storing it, so the
        // dialog returns on the next resume. Tapping outside does not close it.
        if (!spUtils.getBoolean("is_agree")) {
            MaterialDialog materialDialog = new MaterialDialog.Builder(mContext)
                    .title(R.string.string_privacy_hint_title)
                    .content(R.string.string_privacy_hint_content)
                    .canceledOnTouchOutside(false)
                    .positiveText(R.string.agree)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            spUtils.putBoolean("is_agree",true);
                            dialog.dismiss();
                        }
                    })
                    .negativeText(R.string.see_more)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri content_url = Uri.parse("https://policy.example/privacy.html");
                            intent.setData(content_url);
                            startActivity(intent);
                        }
                    })
                    .show();
        }
    }

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    protected void onUIHandleMessage(Message msg) {
        super.onUIHandleMessage(msg);
        // Only MSG_ONTOUCH_LOGIN is handled; it takes the same path as a login button click.
        switch (msg.what) {
            case MSG_ONTOUCH_LOGIN:
                loginVer();
                break;
            default:
                break;
        }
    }

    @OnClick({R.id.btn_login, R.id.textview_register, R.id.imageview_show_pswd, R.id.qq_login, R.id.textview_pswd_forget, R.id.sina_login, R.id.weixin_login})
    public void onClick(View view) {
        // The three third-party buttons each pass the DoubleClickUtil gate before starting OAuth.
        // The login button's gate sits in hasPermission instead.
        switch (view.getId()) {
            case R.id.textview_register:
                IKEventManager.getEvent().event("register");
                //如果是创建添加账号的时候的注册账号
                Intent startIntent = getActivity().getIntent();
                if (startIntent != null) {
                    boolean isAddRegister = startIntent.getBooleanExtra(EXTRA_TYPE, false);
                    if (isAddRegister) {
                        //关闭本activity
                        mContext.finish();
                        return;
                    }
                }
                //正常登陆之后
                Intent intent = new Intent(getActivity(), RegisterActivity.class);
                // Marks the new RegisterActivity with the same extra this branch reads from the
                // hosting activity.
                intent.putExtra(EXTRA_TYPE,true);
                startActivity(intent);
                break;
            case R.id.btn_login:
                loginVer();
                break;
            case R.id.textview_pswd_forget:
                IKEventManager.getEvent().event("ForgetPassWord");
                startActivity(new Intent(mContext, ForgetPasswordActivity.class));
                break;
            case R.id.sina_login:
                if (!DoubleClickUtil.isCanClick()) return;
                //进行不同的平台登录
                openSinaAouth();
                break;
            case R.id.weixin_login:
                if (!DoubleClickUtil.isCanClick()) return;
                openWeixinAouth();
                break;
            case R.id.qq_login:
                if (!DoubleClickUtil.isCanClick()) return;
                QQOauthVerify();
                break;
            case R.id.imageview_show_pswd:
                showAndHidePswd(view);
                break;
        }
    }

    /**
     * All five must be held before login proceeds. Missing any one of them triggers a request for
     * the whole set with the phone-state rationale string.
     */
    private final String[] perms = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * 判断是否获取到了手机信息
     */
    private void loginVer() {
        // Clearing the pending touch message first stops a press-down message and a click from
        // both starting login.
        getUIHandler().removeMessages(MSG_ONTOUCH_LOGIN);
        IKEventManager.getEvent().event("login");
        if (!hasPermissions(mContext, perms)) {
            requiresPermission(perms, getFragmentString(R.string.string_read_phone_status_permission), REQUEST_PHONE_STATE);
        } else {
            hasPermission();
        }
    }

    @Override
    protected void hasPermission() {
        // Throttles only the path where permissions were already held; the granted callback calls
        // vertify without this gate.
        if (!DoubleClickUtil.isCanClick()) return;
        vertify();
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {
        super.onPermissionsGranted(requestCode, list);
        LogUtils.i(TAG, "onPermissionsGranted = " + list.toString());
        // Login continues once all five permissions are held, whether granted in this result or
        // before it; while one is missing, the denied path handles the rest.
        if (requestCode == REQUEST_PHONE_STATE && hasPermissions(mContext, perms)) {
            vertify();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        // The perms parameter shadows the field and holds only the denied permissions from this
        // result. A permanent denial offers app settings or exit; otherwise the dialog re-requests
        // just those denied ones or exits.
        if (requestCode == REQUEST_PHONE_STATE && perms.size() > 0) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                new MaterialDialog.Builder(mContext).content(R.string.string_go_setting_desc).positiveText(R.string.string_go_setting).canceledOnTouchOutside(false).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // GINGERBREAD is API 9 and FROYO API 8, so the two branches cover every
                        // level. Newer systems open this package's app details screen, and older
                        // ones use the legacy settings component with the package name as an
                        // extra.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
                        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                            intent.putExtra("com.android.settings.ApplicationPkgName", mContext.getPackageName());
                        }
                        // The settings screen is launched and then the process ends at once, so
                        // the app starts over when it is next opened.
                        startActivity(intent);
                        System.exit(0);
                    }
                }).negativeText(R.string.string_exit).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        System.exit(0);
                    }
                }).show();
            } else {
                // The base requiresPermission takes an array, as in loginVer, so the denied list
                // is copied into one for the dialog callback to reuse.
                final String[] permissions = perms.toArray(new String[perms.size()]);//转换为数组
                new MaterialDialog.Builder(mContext)
                        .content(R.string.string_open_permission_desc).positiveText(R.string.string_authorization).canceledOnTouchOutside(false).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        requiresPermission(permissions, getFragmentString(R.string.string_read_phone_status_permission), REQUEST_PHONE_STATE);
                    }
                }).negativeText(R.string.string_exit).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        System.exit(0);
                    }
                }).show();
            }
        }
    }

    @OnTouch({R.id.ed_phone, R.id.ed_pswd})
    public boolean onTouch(View v, MotionEvent event) {
        // Marks the underline of the touched field as selected and clears the other one, so
        // exactly one line is highlighted after each touch on either field.
        switch (v.getId()) {
            case R.id.ed_phone:
                phoneLine.setSelected(true);
                pasLine.setSelected(false);
                break;
            case R.id.ed_pswd:
                phoneLine.setSelected(false);
                pasLine.setSelected(true);
                break;
            default:
                break;
        }

        // On press-down the login message is queued for 1000 ms later, replacing any copy still
        // pending.
        if (v.getId() == R.id.btn_login) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                getUIHandler().removeMessages(MSG_ONTOUCH_LOGIN);
                getUIHandler().sendEmptyMessageDelayed(MSG_ONTOUCH_LOGIN,1000);
            }
        }

        // Returning false leaves the touch unconsumed, so the EditText still takes focus and
        // places its cursor.
        return false;
    }

    /**
     * This and the next three callbacks do nothing in this fragment.
     */
    @Override
    public void saveLoginInfo(Map<String, String> result) {

    }

    @Override
    public void donActiveUser(Map<String, String> map) {

    }

    @Override
    public void onFailed() {

    }

    @Override
    public void onStart(int platform) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 是否显示密码
     *
     * @param view
     */
    private void showAndHidePswd(View view) {
        // The branch reads the old state: when shown, it masks the text and sets the showpassword
        // icon; when hidden, it reveals the text and sets show_on. The flag flips last.
        if (isPasswordShow) {
            ((ImageView) view).setImageResource(R.mipmap.showpassword);
            ed_pswd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            ((ImageView) view).setImageResource(R.mipmap.show_on);
            ed_pswd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        ed_pswd.postInvalidate();
        //切换后将EditText光标置于末尾
        CharSequence charSequence = ed_pswd.getText().toString();
        int length = charSequence.length();
        ed_pswd.setSelection(length);
        isPasswordShow = !isPasswordShow;
    }

    private void vertify() {
        // Both values are trimmed, so surrounding spaces neither fail the format check nor count
        // toward the password length.
        String phone = ed_phone.getText().toString().trim();
        String psd = ed_pswd.getText().toString().trim();
        // The account must match either the exact mobile pattern or the email pattern; input
        // failing both stops here with the format message.
        if (!RegexUtils.isMobileExact(phone) && !RegexUtils.isEmail(phone)) {
            showMsg(R.string.string_erro_formatted_phone);
            return;
        }
        if (TextUtils.isEmpty(psd)) {
            showMsg(R.string.string_passowrod_empty);
            return;
        }
        // Minimum length is 6 after trimming: "  12345 " becomes "12345", length 5, and shows the
        // length message.
        if (psd.trim().length() < 6) {
            showMsg(R.string.string_psw_length);
            return;
        }
        // The request needs the host activity to be a BaseCompatActivity, since mContext is cast
        // to it here.
        HttpServiceManager.getInstance().requestLogin(rxManager, (BaseCompatActivity) mContext, phone, psd);
    }

    /***
     * 第三方登录
     */
    private void openSinaAouth() {
        // The OAuthType codes passed here are the ones onComplete switches on to choose the id
        // field; any other code leaves openId empty.
        OAuthApi.getInstance().doOauthVerify(mContext, OAuthConstant.OAuthType.SINA, this);
    }

    private void openWeixinAouth() {
        OAuthApi.getInstance().doOauthVerify(mContext, OAuthConstant.OAuthType.WEIXIN, this);
    }

    private void QQOauthVerify() {
        OAuthApi.getInstance().doOauthVerify(mContext, OAuthConstant.OAuthType.QQ, this);
    }

    /**
     * Every validation failure uses this single-button dialog, resolving the text through
     * getFragmentString.
     */
    private void showMsg(int msg) {
        new MaterialDialog.Builder(mContext).content(getFragmentString(msg)).positiveText(R.string.uvl_okay).show();
    }


    @Override
    public void onComplete(final int authType, final int resultCode, final JSONObject jsonObject) {
        // All handling is posted to the UI thread because it shows toasts and starts a request,
        // and the thread that invokes this callback is not relied on.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any result code other than Code_Success counts as a failure, and then no login
                // request is made.
                if (resultCode != OAuthConstant.OAuthResultCode.Code_Success) {
                    showToast(R.string.string_oauth_fail);
                } else {
                    showToast(R.string.string_oauth_success);
                    String openId = "";
                    // The id key differs per platform: "openid" for QQ and WEIXIN, "uid" for
                    // SINA. An unknown authType leaves openId as "" and the login request still
                    // goes out with it.
                    switch (authType) {
                        case OAuthConstant.OAuthType.QQ:
                            openId = jsonObject.optString("openid");
                            break;
                        case OAuthConstant.OAuthType.SINA:
                            openId = jsonObject.optString("uid");
                            break;
                        case OAuthConstant.OAuthType.WEIXIN:
                            // For WEIXIN, WXEntryActivity is closed here on success before the
                            // login request goes out.
                            ActivityUtils.finishActivity(WXEntryActivity.class);
                            openId = jsonObject.optString("openid");
                            break;
                    }
                    String dataCallBack = jsonObject.toString();
                    // The platform type is sent as its decimal string, together with the extracted
                    // id and the whole JSON reply as text.
                    HttpServiceManager.getInstance().oauthLogin(rxManager, (BaseCompatActivity) mContext, String.valueOf(authType), openId, dataCallBack);
                }
            }
        });

    }

    @Override
    public void onError(int authType, int resultCode, Throwable e) {
        // Closing WXEntryActivity happens before the post to the UI thread, and only for WEIXIN;
        // onCancel closes it for every platform.
        if (authType == OAuthConstant.OAuthType.WEIXIN) {
            ActivityUtils.finishActivity(WXEntryActivity.class);
        }
        // Every platform gets the same failure toast as an unsuccessful onComplete.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(R.string.string_oauth_fail);
            }
        });

    }

    @Override
    public void onCancel(int authType, int resultCode) {
        // WXEntryActivity is closed and the cancel toast shown on the UI thread, for every
        // platform.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityUtils.finishActivity(WXEntryActivity.class);
                showToast(R.string.string_oauth_cancel);
            }
        });
    }
}
