// Stand-in for the SLTableView library (not served): the holder of one row's view.
package com.shanlin.library.sltableview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SLTableViewCell extends RecyclerView.ViewHolder {
    public SLTableViewCell(View itemView) {
        super(itemView);
    }
}
