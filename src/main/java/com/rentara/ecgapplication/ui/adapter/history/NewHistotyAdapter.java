/*
 * Binds each EcgDataHstory's EcgDataBean to a history_list_item row: the detection time, a
 * duration formatted through string_history_duration, and an unread mark tested against the UNREAD
 * view state. A tap first posts the record through the RxManager handed in by setRxManager, if
 * there is one. It then asks ReportImp to load the report for the record's ecgdataid, so the read
 * request goes out before the report loads.
 */
package com.rentara.ecgapplication.ui.adapter.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.app.Constant;
import com.rentara.ecgapplication.bean.AllStatusEnum;
import com.rentara.ecgapplication.bean.EcgDataHstory;
import com.rentara.ecgapplication.bean.http3.EcgDataBean;
import com.rentara.ecgapplication.i_joggle.imp.ReportImp;
import com.rentara.ecgapplication.ui.rx.RxManager;

import java.util.List;

/**
 * The ECG records of the history list: time, duration and an unread mark. Opening a record asks
 * the list to mark it read ("refresh_check_record_status") and shows its report.
 */
public class NewHistotyAdapter extends BaseAdapter {
    private final List<EcgDataHstory> list;
    private final Context context;
    /**
     * Handed in from outside and may stay null; then taps still load the report but post no event.
     */
    private RxManager rxManager;

    public NewHistotyAdapter(List<EcgDataHstory> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setRxManager(RxManager rxManager) {
        this.rxManager = rxManager;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.history_list_item, parent, false);
        }
        // final so the click listener below can capture this row's record.
        final EcgDataBean record = list.get(position).getEcgDataBean();
        ((TextView) convertView.findViewById(R.id.history_time)).setText(record.getDetecttime());
        ((TextView) convertView.findViewById(R.id.history_duration)).setText(
                context.getString(R.string.string_history_duration, record.getDetectdur()));
        // Calling equals on the enum's value means a null checkedviewstate counts as read instead
        // of throwing.
        boolean unread = AllStatusEnum.EcgDataCheckedStatus.UNREAD.getViewstate().equals(record.getCheckedviewstate());
        // Set on every bind so a recycled row does not keep another record's mark.
        convertView.findViewById(R.id.history_unread).setVisibility(unread ? View.VISIBLE : View.GONE);
        // Replaced on every bind, since the captured record differs from row to row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rxManager != null) {
                    rxManager.post(Constant.REFRESH_CHECK_RECORD_STATUS, record);
                }
                ReportImp.getInstance().loadTestReport(record.getEcgdataid());
            }
        });
        return convertView;
    }
}
