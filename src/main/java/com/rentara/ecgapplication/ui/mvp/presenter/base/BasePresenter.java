/*
 * Holds one screen's model and view, plus a fragment, for subclasses to read. setVM and
 * setBaseCompatCommon only store their arguments, so the fields stay null until those setters have
 * run.
 */
package com.rentara.ecgapplication.ui.mvp.presenter.base;

import com.rentara.ecgapplication.ui.fragment.base.BaseCompatFragment;

/**
 * Joins a screen's model and view.
 */
public abstract class BasePresenter<M, V> {
    protected M mModel;
    protected V mView;
    protected BaseCompatFragment mBaseCompatCommon;

    public void setVM(M model, V view) {
        this.mModel = model;
        this.mView = view;
    }

    public void setBaseCompatCommon(BaseCompatFragment baseCompatCommon) {
        this.mBaseCompatCommon = baseCompatCommon;
    }
}
