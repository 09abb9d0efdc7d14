/*
 * Abstract cell fragment base whose only change is to inflate the fragment_table_cell_view layout.
 */
package com.rentara.ecgapplication.ui.fragment;

import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.ui.cell.BaseCellFragment;

public abstract class BaseTranformCellFragment extends BaseCellFragment {
    @Override
    public int getLayoutResource() {
        return R.layout.fragment_table_cell_view;
    }
}
