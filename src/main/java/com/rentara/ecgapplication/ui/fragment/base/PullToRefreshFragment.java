/*
 * Sets up a list fragment around a PullToRefreshListView that supports pulling down to refresh and
 * pulling up to load more. onCreate stores the isEnableRefresh() result, and initView then builds
 * a centered empty-state view and sets the pull mode and the labels for both ends. initEvent
 * registers this fragment as the refresh listener, and bindAdapter attaches the adapter.
 * Subclasses override the empty onPullDownToRefresh and onPullUpToRefresh hooks. They can also
 * move a page counter that starts at 1.
 */
package com.rentara.ecgapplication.ui.fragment.base;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.ui.mvp.model.base.BaseModel;
import com.rentara.ecgapplication.ui.mvp.presenter.base.BasePresenter;

public abstract class PullToRefreshFragment<P extends BasePresenter, M extends BaseModel> extends BaseListFragment<P, M, BaseAdapter, PullToRefreshListView>
        implements PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Direction of a pull; this class only gives pullType its initial Down value and never changes
     * it afterwards.
     */
    public enum PullType {Up, Down}

    /**
     * Stays false until onCreate copies isEnableRefresh() into it; setDefaultLoadText reads it, so
     * running before onCreate would turn pulling off.
     */
    private boolean isEnableRefresh = false;
    protected PullType pullType = PullType.Down;
    /**
     * Page counter that starts at 1 and is moved only by the helpers below, none of which checks
     * bounds.
     */
    private int loadPageIndex = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.isEnableRefresh = isEnableRefresh();
    }


    @Override
    protected void initView() {
        // Both steps after super.initView() dereference refreshView without a null check, so the
        // list must already be set by then.
        super.initView();
        initEmptyView();
        initPullToRefresh();
    }

    protected void downPageIndex() {
        // Has no floor: calling it at 1 gives 0, and calling it again gives -1.
        loadPageIndex--;
    }

    protected int PageIndex(){
        return loadPageIndex;
    }
    protected void resetPageIndex() {
        // Sets the counter back to the first page, 1, whatever it held before.
        loadPageIndex = 1;
    }
    protected void upLoadPageIndex() {
        loadPageIndex++;
    }

    @CallSuper
    @Override
    protected void initEvent() {
        // Guarded because getListView() may find no view with that id, in which case no listener
        // is attached.
        if (refreshView != null) {
            refreshView.setOnRefreshListener(this);
        }
    }

    @Override
    protected void bindAdapter(BaseAdapter adapter) {
        // Does nothing while getAdapter() returns null, as this class's own version does, so a
        // subclass must supply an adapter.
        if (adapter != null && refreshView != null) {
            refreshView.setAdapter(adapter);
        }
    }

    protected void onRefreshComplete() {
        refreshView.onRefreshComplete();
    }

    protected void initEmptyView() {
        // Default empty state uses the no-history text on the bg_fm background; subclasses can
        // override this to use the image overload.
        setDefaultEmptyLayoutView(R.string.string_no_history_data, R.color.bg_fm);
    }

    protected void initPullToRefresh() {
        setDefaultLoadText(R.string.string_pull_down_refresh, R.string.string_refreshing, R.string.string_relese_refreshing,
                R.string.string_pull_up_loadmore, R.string.string_loading_more, R.string.string_relese_to_loadmore);
    }
    /**
     * Builds a full-size vertical layout that centers the text vertically. A zero-size spacer with
     * weight 1 sits above the text and another below it, so they split the leftover height
     * equally.
     */
    protected void setDefaultEmptyLayoutView(@StringRes int text, @ColorRes int bgColor) {
        TextView textView = new TextView(mContext);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textViewParams.gravity = Gravity.CENTER;

        LinearLayout emptyLayoutView = new LinearLayout(mContext);
        emptyLayoutView.setBackgroundColor(getResources().getColor(bgColor));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        emptyLayoutView.setOrientation(LinearLayout.VERTICAL);
        layoutParams.gravity = Gravity.CENTER;
        emptyLayoutView.setLayoutParams(layoutParams);

        emptyLayoutView.addView(new View(mContext), new LinearLayout.LayoutParams(0, 0, 1));
        emptyLayoutView.addView(textView, textViewParams);
        emptyLayoutView.addView(new View(mContext), new LinearLayout.LayoutParams(0, 0, 1));
        refreshView.setEmptyView(emptyLayoutView);
    }

    /**
     * Same layout as the text-only overload, with the image placed above the text between the two
     * weighted spacers.
     */
    protected void setDefaultEmptyLayoutView(@StringRes int text, @DrawableRes int imgId, @ColorRes int bgColor) {
        ImageView imgSrc = new ImageView(mContext);
        imgSrc.setImageResource(imgId);
        TextView textView = new TextView(mContext);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

        LinearLayout emptyLayoutView = new LinearLayout(mContext);
        emptyLayoutView.setBackgroundColor(getResources().getColor(bgColor));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        emptyLayoutView.setOrientation(LinearLayout.VERTICAL);
        layoutParams.gravity = Gravity.CENTER;
        emptyLayoutView.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        viewParams.gravity = Gravity.CENTER;

        emptyLayoutView.addView(new View(mContext), new LinearLayout.LayoutParams(0, 0, 1));
        emptyLayoutView.addView(imgSrc, viewParams);
        emptyLayoutView.addView(textView, viewParams);
        emptyLayoutView.addView(new View(mContext), new LinearLayout.LayoutParams(0, 0, 1));
        refreshView.setEmptyView(emptyLayoutView);
    }

    protected void setDefaultLoadText(@StringRes int downRefressLabel, @StringRes int downRefressLoadingLabel, @StringRes int downRefressRelese,
                                      @StringRes int upLoadLabel, @StringRes int upoadLoadingLabel, @StringRes int upoadRelese) {
        // BOTH turns on pull-down and pull-up, unless isEnableRefresh turned pulling off; the two
        // proxies below label each end separately.
        refreshView.setMode(isEnableRefresh ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.DISABLED);
        // The (true, false) proxy sets labels on the start (pull-down) loading layout only; the
        // (false, true) proxy below sets the end (pull-up) layout only.
        ILoadingLayout refresh = refreshView.getLoadingLayoutProxy(true, false);
        refresh.setPullLabel(mContext.getString(downRefressLabel));
        refresh.setRefreshingLabel(mContext.getString(downRefressLoadingLabel));
        refresh.setReleaseLabel(mContext.getString(downRefressRelese));

        //上拉加载更多
        ILoadingLayout loadMore = refreshView.getLoadingLayoutProxy(false, true);
        loadMore.setPullLabel(mContext.getString(upLoadLabel));
        loadMore.setRefreshingLabel(mContext.getString(upoadLoadingLabel));
        loadMore.setReleaseLabel(mContext.getString(upoadRelese));
    }

    /**
     * Subclasses return false to get Mode.DISABLED, which turns off both pull directions.
     */
    protected boolean isEnableRefresh() {
        return true;
    }

    @Override
    protected boolean isEnabledMVP() {
        return false;
    }

    @Override
    protected PullToRefreshListView getListView() {
        // Looks up the list inside rootView by id, so rootView must already be inflated.
        return rootView.findViewById(R.id.pullToRefreshListView);
    }

    @Override
    protected BaseAdapter getAdapter() {
        // Returning null means bindAdapter attaches nothing.
        return null;
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    }
}
