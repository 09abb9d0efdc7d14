// Stand-in for the SLTableView library (not served): a RecyclerView that shows sections of rows,
// each section with an optional header and footer, from its data sources.
package com.shanlin.library.sltableview;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.shanlin.library.sltableview.adapter.SLTableViewAdapter;

public class SLTableView extends RecyclerView {
    private SLTableViewAdapter tableViewAdapter;

    public SLTableView(Context context) {
        super(context);
    }

    public SLTableViewAdapter getTableViewAdapter() {
        return tableViewAdapter;
    }

    public static class Builder {
        private final Context context;
        private SLTableViewDataSource dataSource;
        private SLTableViewDataSourcePlus dataSourcePlus;
        private SLTableViewLayoutManagerExpand expand;
        private LayoutManager layoutManager;
        private int bgColor;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTableViewDataSource(SLTableViewDataSource dataSource) {
            this.dataSource = dataSource;
            return this;
        }

        public Builder setTableViewDataSourcePlus(SLTableViewDataSourcePlus dataSourcePlus) {
            this.dataSourcePlus = dataSourcePlus;
            return this;
        }

        public Builder setTableViewLayoutManagerExpand(SLTableViewLayoutManagerExpand expand) {
            this.expand = expand;
            return this;
        }

        /**
         * Headers scroll with the rows here; a sticky header is not drawn.
         */
        public Builder showStickyHeader(boolean sticky) {
            return this;
        }

        public Builder setBgColor(int bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        public Builder setLayoutManager(LayoutManager layoutManager) {
            this.layoutManager = layoutManager;
            return this;
        }

        public SLTableView build() {
            final SLTableView view = new SLTableView(context);
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            view.setBackgroundColor(bgColor);
            view.tableViewAdapter = new SLTableViewAdapter(view, dataSource, dataSourcePlus);
            if (layoutManager instanceof GridLayoutManager && expand != null) {
                ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        SLIndexPath path = view.tableViewAdapter.indexPathAt(position);
                        return path == null ? ((GridLayoutManager) layoutManager).getSpanCount() : expand.gridSpanSizeOfIndexPath(path);
                    }
                });
            }
            if (expand != null) {
                view.addItemDecoration(new ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View child, RecyclerView parent, State state) {
                        SLIndexPath path = view.tableViewAdapter.indexPathAt(parent.getChildAdapterPosition(child));
                        if (path != null) {
                            expand.getItemOffsets(outRect, path);
                        }
                    }
                });
            }
            view.setLayoutManager(layoutManager);
            view.setAdapter(view.tableViewAdapter);
            return view;
        }
    }
}
