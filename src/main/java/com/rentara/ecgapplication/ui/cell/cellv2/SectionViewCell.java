/*
 * Table-view cell that finds its SectionView in the item view once, at construction, and returns
 * that same instance from getSetionView on every call.
 */
package com.rentara.ecgapplication.ui.cell.cellv2;

import android.view.View;

import com.rentara.ecgapplication.R;
import com.rentara.viewlibrary.view.SectionView;
import com.shanlin.library.sltableview.SLTableViewCell;

public class SectionViewCell extends SLTableViewCell {
    private SectionView setionView;
    public SectionViewCell(View itemView) {
        super(itemView);
        setionView = (SectionView) itemView.findViewById(R.id.setionView);
    }

    public SectionView getSetionView() {
        return setionView;
    }
}
