/*
 * A popup for choosing the person to measure. setPopupView inflates the layout, sets up a
 * single-choice list and sends list, add and cancel taps to the PicPopupCallBack. setPicData fills
 * the list with the profiles' names, and setCurrentSelet checks one row. setPopupView must run
 * before setPicData, because the adapter and list are created there. Closing the popup sets the
 * background alpha back to 1 and then calls onDismiss.
 */
package com.rentara.ecgapplication.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.bean.http3.SsProfileBean;
import com.rentara.ecgapplication.utils.SsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The person picker: the profiles in a list, the current one checked, with add and cancel.
 */
public class PicPopupWindow extends PopupWindow {

    /**
     * Every event is sent only when a callback has been set.
     */
    public interface PicPopupCallBack {
        void onSelect(Object profile);

        void onAdd();

        void onCancel();

        void onDismiss();
    }

    private Context context;
    private ListView listView;
    private ArrayAdapter<String> adapter;
    private final List<SsProfileBean> profiles = new ArrayList<>();
    private PicPopupCallBack picPopupCallBack;
    /**
     * Stored even when out of range or before any data arrives, so that setPicData can apply it
     * later.
     */
    private int currentSelet;

    public void setPopupView(Context context, int layoutRes) {
        this.context = context;
        // Inflated without a parent, so the width and height of the popup come from the setters
        // below.
        View view = LayoutInflater.from(context).inflate(layoutRes, null);
        listView = view.findViewById(R.id.lv_test_person);
        // The adapter holds names only; setPicData keeps its rows at the same indexes as profiles.
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position is used directly as an index into profiles, which works because
                // both lists are filled in the same order.
                if (picPopupCallBack != null) picPopupCallBack.onSelect(profiles.get(position));
            }
        });
        view.findViewById(R.id.btn_add_person).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (picPopupCallBack != null) picPopupCallBack.onAdd();
            }
        });
        view.findViewById(R.id.btn_cancel_person).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (picPopupCallBack != null) picPopupCallBack.onCancel();
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup receives key events such as Back.
        setFocusable(true);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes any dimming that the caller applied through reBg when it showed the
                // popup.
                reBg(1f);
                if (picPopupCallBack != null) picPopupCallBack.onDismiss();
            }
        });
    }

    public void setPicPopupCallBack(PicPopupCallBack picPopupCallBack) {
        this.picPopupCallBack = picPopupCallBack;
    }

    public void setPicData(List<SsProfileBean> data) {
        profiles.clear();
        // The profiles are copied into this popup's own list, so later changes to data do not
        // reach it.
        profiles.addAll(data);
        adapter.clear();
        for (SsProfileBean profile : profiles) adapter.add(SsUtil.getUserName(profile));
        // Re-applies the remembered row to the new data: with currentSelet 2 and three profiles
        // the third row is checked, and with two profiles no row is checked.
        setCurrentSelet(currentSelet);
    }

    public void setCurrentSelet(int index) {
        currentSelet = index;
        if (listView != null && index < profiles.size()) listView.setItemChecked(index, true);
    }

    /**
     * Sets the alpha of the window behind (1 is clear).
     */
    public void reBg(float alpha) {
        // Only an Activity has a window to change; for any other context the call does nothing.
        if (context instanceof Activity) {
            WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
            lp.alpha = alpha;
            ((Activity) context).getWindow().setAttributes(lp);
        }
    }
}
