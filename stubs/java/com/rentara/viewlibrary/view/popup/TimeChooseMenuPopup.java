// Stand-in for the rentara viewlibrary (not available here): a popup menu over the given layout,
// whose views tagged "1", "2", ... are its items; the window behind is dimmed while it shows.
package com.rentara.viewlibrary.view.popup;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class TimeChooseMenuPopup extends PopupWindow {

    public interface OnclikMenue {
        void clickIndex(int index);

        void disMiss();
    }

    private Context context;
    private OnclikMenue onclikMenue;

    public void setPopupView(Context context, int layoutRes) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(layoutRes, null);
        bindItems(view);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                reBg(1f);
                if (onclikMenue != null) onclikMenue.disMiss();
            }
        });
    }

    private void bindItems(View view) {
        if (view.getTag() instanceof String && ((String) view.getTag()).matches("\\d+")) {
            final int index = Integer.parseInt((String) view.getTag());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onclikMenue != null) onclikMenue.clickIndex(index);
                    dismiss();
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) bindItems(((ViewGroup) view).getChildAt(i));
        }
    }

    public void setOnclikMenue(OnclikMenue onclikMenue) {
        this.onclikMenue = onclikMenue;
    }

    /**
     * Sets the alpha of the window behind (1 is clear).
     */
    public void reBg(float alpha) {
        if (context instanceof Activity) {
            WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
            lp.alpha = alpha;
            ((Activity) context).getWindow().setAttributes(lp);
        }
    }
}
