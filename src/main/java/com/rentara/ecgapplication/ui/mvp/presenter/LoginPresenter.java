package com.rentara.ecgapplication.ui.mvp.presenter;

import com.rentara.ecgapplication.ui.mvp.icontract.LoginContract;
import com.rentara.ecgapplication.ui.mvp.model.LoginModel;
import com.rentara.ecgapplication.ui.mvp.presenter.base.BasePresenter;

/**
 * Presenter of the login screen.
 */
public class LoginPresenter extends BasePresenter<LoginModel, LoginContract.View> {
}
