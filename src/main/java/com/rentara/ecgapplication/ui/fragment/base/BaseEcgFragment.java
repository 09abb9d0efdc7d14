package com.rentara.ecgapplication.ui.fragment.base;

import android.view.View;

import com.rentara.ecgapplication.ui.mvp.model.base.BaseModel;
import com.rentara.ecgapplication.ui.mvp.presenter.base.BasePresenter;
import com.rentara.ecgapplication.utils.DimenUtils;
import com.telrerex.charting.charts.ECGChart;
import com.telrerex.charting.data.ECGEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the ECG device screens (bind and check): a BaseCompatFragment whose screen may hold
 * an ECG chart view. The chart shows yVals, xMax samples wide; the screen fills yVals and
 * invalidates the chart.
 */
public abstract class BaseEcgFragment<P extends BasePresenter, M extends BaseModel, V extends View>
        extends BaseCompatFragment<P, M> {
    protected float xMax;
    protected List<ECGEntry> yVals = new ArrayList<>();

    /**
     * The screen's ECG chart, or null for a screen without one.
     */
    protected V getECGView() {
        return null;
    }

    /**
     * Hands yVals to the chart: the samples are microvolts, drawn at 10 mm per mV.
     */
    @Override
    protected void initView() {
        super.initView();
        V chart = getECGView();
        // Only an ECGChart gets data; a null or other view is skipped. Math.max keeps the width at
        // least 1 sample, so an unset xMax of 0 gives 1. The scale is pixels per microvolt: if 10
        // mm is 60 px, a 1000 µV sample is drawn 60 px tall.
        if (chart instanceof ECGChart) {
            ((ECGChart) chart).setData(yVals, Math.max(1, (int) xMax), DimenUtils.mm2px(mContext, 10) / 1000f);
        }
    }
}
