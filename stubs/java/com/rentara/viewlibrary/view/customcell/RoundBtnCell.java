// Stand-in for rentara's viewlibrary (not served): draws a RoundBtnBean as a full-width button.
package com.rentara.viewlibrary.view.customcell;

import android.content.Context;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.shanlin.library.sltableview.SLTableViewCell;

public class RoundBtnCell extends SLTableViewCell {
    private final Button button;

    public RoundBtnCell(Context context) {
        super(new FrameLayout(context));
        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        itemView.setPadding(pad, pad, pad, pad);
        button = new Button(context);
        ((FrameLayout) itemView).addView(button, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    public Button getButton() {
        return button;
    }

    public void bind(RoundBtnBean bean) {
        button.setText(bean.getBtnStr());
        button.setOnClickListener(bean.getOnClickListener());
        button.setEnabled(bean.isCaneClick());
    }
}
