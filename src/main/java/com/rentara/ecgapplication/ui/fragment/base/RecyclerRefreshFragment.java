/*
 * An empty base that fixes BaseListFragment's adapter and list types to RecyclerView.Adapter and
 * RecyclerView.
 */
package com.rentara.ecgapplication.ui.fragment.base;

import androidx.recyclerview.widget.RecyclerView;

import com.rentara.ecgapplication.ui.mvp.model.base.BaseModel;
import com.rentara.ecgapplication.ui.mvp.presenter.base.BasePresenter;

public abstract class RecyclerRefreshFragment<P extends BasePresenter, M extends BaseModel> extends BaseListFragment<P, M, RecyclerView.Adapter<RecyclerView.ViewHolder>, RecyclerView> {

}
