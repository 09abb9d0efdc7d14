package com.rentara.ecgapplication.ui.mvp.model;

import com.rentara.ecgapplication.ui.mvp.model.base.BaseModel;

/**
 * Model of the login screen; the requests themselves go through HttpServiceManager.
 */
public class LoginModel extends BaseModel {
}
