/*
 * Maps the beans in dataLists to cell types for the table: MyHeadBean to a head cell, RoundBtnBean
 * to a round button, and anything else to a FieldCell that expects a BasicInfoProposalBean.
 * typeOfIndexPath and onBindCell both resolve an index path by section and then row, so the cell
 * chosen and the bean bound to it come from the same entry. The base fragment's presenter setup is
 * switched off, and initTableView receives the inflated root once the base initView has run.
 * Headers show with empty titles, and footers are hidden.
 */
package com.rentara.ecgapplication.ui.cell;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentara.ecgapplication.ui.cell.beanv2.BasicInfoProposalBean;
import com.rentara.ecgapplication.ui.fragment.base.BaseCompatFragment;
import com.rentara.viewlibrary.view.customcell.CellBaseBean;
import com.rentara.viewlibrary.view.customcell.MyHeadBean;
import com.rentara.viewlibrary.view.customcell.MyHeadCell;
import com.rentara.viewlibrary.view.customcell.RoundBtnBean;
import com.rentara.viewlibrary.view.customcell.RoundBtnCell;
import com.shanlin.library.sltableview.SLIndexPath;
import com.shanlin.library.sltableview.SLTableView;
import com.shanlin.library.sltableview.SLTableViewCell;
import com.shanlin.library.sltableview.SLTableViewDataSource;
import com.shanlin.library.sltableview.SLTableViewDataSourcePlus;
import com.shanlin.library.sltableview.SLTableViewLayoutManagerExpand;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the table screens: dataLists holds the sections, each a list of cell beans, and the
 * table (made by initTableView in the layout's root) draws a cell for each bean by its class.
 */
public abstract class BaseCellFragment extends BaseCompatFragment implements SLTableViewDataSource,
        SLTableViewDataSourcePlus, SLTableViewLayoutManagerExpand {
    /**
     * Type codes returned by typeOfIndexPath and switched on in cellForType; they only need to
     * differ from each other.
     */
    private static final int TYPE_HEAD = 0;
    private static final int TYPE_FIELD = 1;
    private static final int TYPE_BUTTON = 2;

    protected SLTableView tableView;
    /**
     * The outer list holds the sections and each inner list the rows of one section; the section
     * and row counts are read straight from their sizes.
     */
    protected List<List<CellBaseBean>> dataLists = new ArrayList<>();

    /**
     * Receives rootView cast to ViewGroup, so a layout whose root is not a ViewGroup throws
     * ClassCastException.
     */
    public abstract void initTableView(ViewGroup viewGroup);

    @Override
    protected boolean isEnabledMVP() {
        // false keeps BaseCompatFragment from making a presenter and model by reflection, so both
        // stay null here.
        return false;
    }

    @Override
    protected void initView() {
        super.initView();
        // Runs inside onCreateView after the base initView, so rootView is already inflated and
        // bound.
        initTableView((ViewGroup) rootView);
    }

    /**
     * Section first, then row; an index path out of range throws IndexOutOfBoundsException.
     */
    private CellBaseBean bean(SLIndexPath indexPath) {
        return dataLists.get(indexPath.getSection()).get(indexPath.getRow());
    }

    @Override
    public int numberOfSections(SLTableView tableView) {
        return dataLists.size();
    }

    @Override
    public int numberOfRowsInSection(SLTableView tableView, int section) {
        return dataLists.get(section).size();
    }

    @Override
    public int typeOfIndexPath(SLTableView tableView, SLIndexPath indexPath) {
        CellBaseBean bean = bean(indexPath);
        // Any bean other than MyHeadBean or RoundBtnBean falls through to TYPE_FIELD; a
        // BasicInfoProposalBean, for example, gives 1.
        return bean instanceof MyHeadBean ? TYPE_HEAD : bean instanceof RoundBtnBean ? TYPE_BUTTON : TYPE_FIELD;
    }

    @Override
    public SLTableViewCell cellForType(SLTableView tableView, ViewGroup parent, int type) {
        switch (type) {
            case TYPE_HEAD:
                return new MyHeadCell(mContext);
            case TYPE_BUTTON:
                return new RoundBtnCell(mContext);
            default:
                // Unlike the other two cells, FieldCell takes the parent, from which it gets its
                // Context.
                return new FieldCell(parent);
        }
    }

    @Override
    public void onBindCell(SLTableView tableView, SLTableViewCell cell, SLIndexPath indexPath, int type) {
        CellBaseBean bean = bean(indexPath);
        // Dispatches on the cell's class and casts the bean to match, so a field cell must be
        // given a BasicInfoProposalBean or the cast throws ClassCastException.
        if (cell instanceof MyHeadCell) {
            ((MyHeadCell) cell).bind((MyHeadBean) bean);
        } else if (cell instanceof RoundBtnCell) {
            ((RoundBtnCell) cell).bind((RoundBtnBean) bean);
        } else {
            ((FieldCell) cell).bind((BasicInfoProposalBean) bean);
        }
    }

    @Override
    public String titleForHeaderInSection(SLTableView tableView, int section) {
        return "";
    }

    @Override
    public String titleForFooterInSection(SLTableView tableView, int section) {
        return "";
    }

    @Override
    public boolean hiddenHeaderInSection(SLTableView tableView, int section) {
        return false;
    }

    @Override
    public boolean hiddenFooterInSection(SLTableView tableView, int section) {
        return true;
    }

    @Override
    public View viewForHeaderInSection(SLTableView tableView, int section) {
        return null;
    }

    @Override
    public View viewForFooterInSection(SLTableView tableView, int section) {
        return null;
    }

    @Override
    public void onBindHeaderInSection(SLTableView tableView, View view, int section) {
    }

    @Override
    public void onBindFooterInSection(SLTableView tableView, View view, int section) {
    }

    @Override
    public int gridSpanSizeOfIndexPath(SLIndexPath indexPath) {
        // Each cell spans a single column.
        return 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, SLIndexPath indexPath) {
        // A 1-pixel bottom offset leaves a thin line between neighbouring cells.
        outRect.set(0, 0, 0, 1);
    }

    /**
     * A BasicInfoProposalBean: its title over its text (or its hint while the text is empty).
     */
    static class FieldCell extends SLTableViewCell {
        private final TextView title;
        private final TextView content;

        FieldCell(ViewGroup parent) {
            // The row is built in code as a vertical LinearLayout, with the title placed above the
            // content.
            super(new LinearLayout(parent.getContext()));
            LinearLayout root = (LinearLayout) itemView;
            // Full width and content height, given as RecyclerView layout params.
            root.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(0xFFFFFFFF);
            // Padding values are in pixels.
            root.setPadding(32, 24, 32, 24);
            title = new TextView(parent.getContext());
            title.setTextColor(0xFF757575);
            content = new TextView(parent.getContext());
            content.setTextColor(0xFF212121);
            root.addView(title);
            root.addView(content);
        }

        void bind(BasicInfoProposalBean bean) {
            title.setText(bean.getTitle());
            // An empty or null content shows the hint instead; for example, content "" with hint
            // "Enter name" displays "Enter name".
            content.setText(TextUtils.isEmpty(bean.getContent()) ? bean.getHint() : bean.getContent());
        }
    }
}
