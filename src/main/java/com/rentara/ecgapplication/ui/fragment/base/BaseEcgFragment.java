package com.rentara.ecgapplication.ui.fragment.base;

import android.view.View;

import com.rentara.ecgapplication.ui.mvp.model.base.BaseModel;
import com.rentara.ecgapplication.ui.mvp.presenter.base.BasePresenter;

/**
 * Base of the ECG device screens (bind and check): a BaseCompatFragment whose screen may hold
 * an ECG chart view.
 */
public abstract class BaseEcgFragment<P extends BasePresenter, M extends BaseModel, V extends View>
        extends BaseCompatFragment<P, M> {

    /**
     * The screen's ECG chart, or null for a screen without one.
     */
    protected V getECGView() {
        return null;
    }
}
