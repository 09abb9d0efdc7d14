// Stand-in for the rentara viewlibrary (not available here): one popup list of options over the
// activity; a tap hands the option's index to the caller.
package com.rentara.viewlibrary.view.popup;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.view.View;

import java.util.List;

public class OptionPopupWindow {

    public interface OnOptionSelect {
        void onOptionSelect(int index);
    }

    private static OptionPopupWindow instance;
    private PopupWindow popup;

    public static synchronized OptionPopupWindow getInstance() {
        if (instance == null) instance = new OptionPopupWindow();
        return instance;
    }

    public void openPopupView(Context context, List<String> options, final OnOptionSelect onOptionSelect) {
        dismiss();
        ListView list = new ListView(context);
        list.setBackgroundColor(0xFFFFFFFF);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, options));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onOptionSelect.onOptionSelect(position);
            }
        });
        popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }
}
