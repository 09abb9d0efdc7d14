package com.rentara.ecgapplication.ui.mvp.presenter;

import com.rentara.ecgapplication.ui.mvp.model.CheckModel;
import com.rentara.ecgapplication.ui.mvp.presenter.base.BasePresenter;

/**
 * Presenter of the check screen.
 */
public class CheckPresenter extends BasePresenter<CheckModel, Object> {
}
