// Stand-in for the SLTableView library (not served): lays the sections out as one list of
// header, rows and footer per section.
package com.shanlin.library.sltableview.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.shanlin.library.sltableview.SLIndexPath;
import com.shanlin.library.sltableview.SLTableView;
import com.shanlin.library.sltableview.SLTableViewCell;
import com.shanlin.library.sltableview.SLTableViewDataSource;
import com.shanlin.library.sltableview.SLTableViewDataSourcePlus;

import java.util.ArrayList;
import java.util.List;

public class SLTableViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** View types below this are headers (HEADER - section) and footers (FOOTER - section). */
    private static final int HEADER = -1000000;
    private static final int FOOTER = -2000000;

    private final SLTableView tableView;
    private final SLTableViewDataSource dataSource;
    private final SLTableViewDataSourcePlus dataSourcePlus;
    /** Per position: {section, row}; row -1 is the header, -2 the footer. */
    private final List<int[]> items = new ArrayList<>();

    public SLTableViewAdapter(SLTableView tableView, SLTableViewDataSource dataSource, SLTableViewDataSourcePlus dataSourcePlus) {
        this.tableView = tableView;
        this.dataSource = dataSource;
        this.dataSourcePlus = dataSourcePlus;
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                items.clear();
            }
        });
    }

    private List<int[]> items() {
        if (items.isEmpty()) {
            int sections = dataSource.numberOfSections(tableView);
            for (int s = 0; s < sections; s++) {
                if (dataSourcePlus != null && !dataSourcePlus.hiddenHeaderInSection(tableView, s)) {
                    items.add(new int[]{s, -1});
                }
                for (int r = 0; r < dataSource.numberOfRowsInSection(tableView, s); r++) {
                    items.add(new int[]{s, r});
                }
                if (dataSourcePlus != null && !dataSourcePlus.hiddenFooterInSection(tableView, s)) {
                    items.add(new int[]{s, -2});
                }
            }
        }
        return items;
    }

    /**
     * The row at an adapter position, or null for a header, a footer or no position.
     */
    public SLIndexPath indexPathAt(int position) {
        if (position < 0 || position >= items().size() || items().get(position)[1] < 0) {
            return null;
        }
        return new SLIndexPath(items().get(position)[0], items().get(position)[1]);
    }

    @Override
    public int getItemCount() {
        return items().size();
    }

    @Override
    public int getItemViewType(int position) {
        int[] item = items().get(position);
        if (item[1] == -1) return HEADER - item[0];
        if (item[1] == -2) return FOOTER - item[0];
        return dataSource.typeOfIndexPath(tableView, new SLIndexPath(item[0], item[1]));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType > FOOTER && viewType <= HEADER) {
            return new SLTableViewCell(sectionView(dataSourcePlus.viewForHeaderInSection(tableView, HEADER - viewType),
                    dataSourcePlus.titleForHeaderInSection(tableView, HEADER - viewType), parent));
        }
        if (viewType <= FOOTER) {
            return new SLTableViewCell(sectionView(dataSourcePlus.viewForFooterInSection(tableView, FOOTER - viewType),
                    dataSourcePlus.titleForFooterInSection(tableView, FOOTER - viewType), parent));
        }
        return dataSource.cellForType(tableView, parent, viewType);
    }

    private static View sectionView(View view, String title, ViewGroup parent) {
        if (view != null) {
            return view;
        }
        TextView text = new TextView(parent.getContext());
        text.setText(title);
        return text;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] item = items().get(position);
        if (item[1] == -1) {
            dataSourcePlus.onBindHeaderInSection(tableView, holder.itemView, item[0]);
        } else if (item[1] == -2) {
            dataSourcePlus.onBindFooterInSection(tableView, holder.itemView, item[0]);
        } else {
            dataSource.onBindCell(tableView, (SLTableViewCell) holder, new SLIndexPath(item[0], item[1]), holder.getItemViewType());
        }
    }
}
