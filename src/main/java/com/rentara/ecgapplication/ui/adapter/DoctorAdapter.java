/*
 * Turns each DoctorBean in the caller's list into an item_doctor row. Missing doctor info is
 * replaced by an empty DoctorInfoBean so the name and hospital lines can still be set. The state
 * line comes from DocPatientUtil: the signed label wins over the waiting label, and when neither
 * applies the text is empty.
 */
package com.rentara.ecgapplication.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.bean.DoctorBean;
import com.rentara.ecgapplication.bean.DoctorInfoBean;
import com.rentara.ecgapplication.utils.DocPatientUtil;

import java.util.List;

/**
 * The doctor rows: name, hospital and title, and the sign state with the shown profile. The list
 * is the caller's; an item's id is its position in it.
 */
public class DoctorAdapter extends BaseAdapter {
    private final Context context;
    private final List<DoctorBean> list;

    public DoctorAdapter(Context context, List<DoctorBean> list) {
        this.context = context;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_doctor, parent, false);
        }
        DoctorBean bean = list.get(position);
        // A new empty DoctorInfoBean replaces null info so the getters below can be called without
        // a null check.
        DoctorInfoBean info = bean.getDoctorinfo() == null ? new DoctorInfoBean() : bean.getDoctorinfo();
        ((TextView) convertView.findViewById(R.id.tv_doctor_name)).setText(info.getDoctorname());
        ((TextView) convertView.findViewById(R.id.tv_doctor_hospital)).setText(
                (info.getHospital() == null ? "" : info.getHospital()) + " " + (info.getTitle() == null ? "" : info.getTitle()));
        TextView state = convertView.findViewById(R.id.tv_doctor_state);
        // checkSign is tested first, and checkWait counts only when that is false. The empty
        // string also clears text left over from a recycled row.
        state.setText(DocPatientUtil.checkSign(bean) ? context.getString(R.string.string_doctor_signed)
                : DocPatientUtil.checkWait(bean) ? context.getString(R.string.string_wait_server_confirmed) : "");
        return convertView;
    }
}
