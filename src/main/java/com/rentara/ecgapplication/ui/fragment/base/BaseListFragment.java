package com.rentara.ecgapplication.ui.fragment.base;

import com.rentara.ecgapplication.ui.mvp.model.base.BaseModel;
import com.rentara.ecgapplication.ui.mvp.presenter.base.BasePresenter;

/**
 * Base of the list screens: before initView it looks up the list view (refreshView), makes the
 * adapter (listAdapter) and binds the one to the other.
 */
public abstract class BaseListFragment<P extends BasePresenter, M extends BaseModel, A, V> extends BaseCompatFragment<P, M> {
    protected A listAdapter;
    protected V refreshView;

    @Override
    protected void initView() {
        // The order matters: refreshView is set before getAdapter runs, and bindAdapter runs last,
        // so it can use both the list view and the new adapter.
        super.initView();
        refreshView = getListView();
        listAdapter = getAdapter();
        bindAdapter(listAdapter);
    }

    protected abstract V getListView();

    protected abstract A getAdapter();

    protected abstract void bindAdapter(A adapter);
}
