// Stand-in for rentara's viewlibrary (not served): a button cell, its text, action and state.
package com.rentara.viewlibrary.view.customcell;

import android.view.View;

public class RoundBtnBean extends CellBaseBean {
    private String btnStr;
    private View.OnClickListener onClickListener;
    private boolean caneClick = true;

    public String getBtnStr() {
        return btnStr;
    }

    public void setBtnStr(String btnStr) {
        this.btnStr = btnStr;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public boolean isCaneClick() {
        return caneClick;
    }

    /** False shows the button disabled. */
    public void setCaneClick(boolean caneClick) {
        this.caneClick = caneClick;
    }
}
