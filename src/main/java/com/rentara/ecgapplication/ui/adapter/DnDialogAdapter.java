/*
 * Adapts a list of DnDialogBean to item_dn_dialog rows, reusing recycled views and rebinding text,
 * the unread point and both click handlers on every getView. Row taps and delete taps leave only
 * as positions, so the listener must read the same list the adapter holds to find the item.
 * setDataList swaps that list without a redraw.
 */
package com.rentara.ecgapplication.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.bean.DnDialogBean;

import java.util.List;

/**
 * The consultation rows: doctor, profile name, a red point while unread ("10000"), and a delete
 * control. Taps report the position in the shown list to the listeners.
 */
public class DnDialogAdapter extends BaseAdapter {
    public interface OnDeleteListener {
        void onDeleteItem(int position);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    /**
     * Not final, since setDataList replaces it; count, item lookup and binding all read whatever
     * list is current.
     */
    private List<DnDialogBean> list;
    /**
     * Either listener may be null, and then its taps are ignored.
     */
    private OnDeleteListener deleteListener;
    private OnItemClickListener itemClickListener;

    public DnDialogAdapter(List<DnDialogBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Only the reference changes; nothing here calls notifyDataSetChanged, so the view keeps its
     * old rows until that is done separately.
     */
    public void setDataList(List<DnDialogBean> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled view is offered; a recycled row keeps its old listeners
        // until they are replaced below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dn_dialog, parent, false);
        }
        DnDialogBean bean = list.get(position);
        // Falls back to the raw doctor id when the bean has no doctor or the doctor has no info,
        // so the row still shows something.
        String doctor = bean.getDoctorBean() == null || bean.getDoctorBean().getDoctorinfo() == null
                ? bean.getDoctorid() : bean.getDoctorBean().getDoctorinfo().getDoctorname();
        ((TextView) convertView.findViewById(R.id.tv_dn_doctor)).setText(doctor);
        ((TextView) convertView.findViewById(R.id.tv_dn_name)).setText(bean.getDialogname());
        // Set on every bind, with GONE for any other value, so a recycled row that showed the
        // point hides it again for a read item.
        convertView.findViewById(R.id.iv_dn_point).setVisibility(
                TextUtils.equals(bean.getViewstate(), "10000") ? View.VISIBLE : View.GONE);
        // Listeners are set again on every bind because the captured position changes when a view
        // is reused for another row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
        convertView.findViewById(R.id.tv_dn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.onDeleteItem(position);
                }
            }
        });
        return convertView;
    }
}
