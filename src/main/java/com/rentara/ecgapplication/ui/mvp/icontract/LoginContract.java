package com.rentara.ecgapplication.ui.mvp.icontract;

import java.util.Map;

/**
 * What the login presenter may tell its screen.
 */
public interface LoginContract {

    /**
     * The view type of LoginPresenter; the login screen implements it.
     */
    interface View {
        void saveLoginInfo(Map<String, String> result);

        void donActiveUser(Map<String, String> map);

        void onFailed();
    }
}
