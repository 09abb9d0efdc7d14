/*
 * Fills a plain text list with the current profile's blood-pressure readings. initData asks
 * DataManager for the rows stored under the profile's ssid and parses each row's JSON into an
 * SsNibpDataBean. It then formats each reading as one nibp_history_row string and shows the lines
 * in the nibp_history_list ListView through a simple ArrayAdapter. The lines keep the order that
 * queryAll returns.
 */
package com.rentara.ecgapplication.ui.fragment.nibp;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.bean.SsNibpDataBean;
import com.rentara.ecgapplication.bean.http3.SsProfileBean;
import com.rentara.ecgapplication.data.greendb3.SSNibpData;
import com.rentara.ecgapplication.data.imp.greendao.DataManager;
import com.rentara.ecgapplication.ui.fragment.base.BaseCompatFragment;
import com.rentara.ecgapplication.utils.DateUtil;
import com.rentara.ecgapplication.utils.GsonUtil;
import com.rentara.ecgapplication.utils.SsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The current profile's blood-pressure readings, newest first.
 */
public class NibpHistoryFragment extends BaseCompatFragment {

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_nibp_history;
    }

    @Override
    protected void initData() {
        List<String> rows = new ArrayList<>();
        SsProfileBean profile = SsUtil.getInstance().getCurrentUser();
        // With no current profile the list still gets an adapter, an empty one.
        if (profile != null) {
            List<SSNibpData> readings = DataManager.getInstance().queryAll(DataManager.SS_NIBP_DATA_LIST, profile.getSsid());
            for (SSNibpData reading : readings) {
                // The stored data of each row is the reading as JSON. getTimes turns its timestamp
                // text into milliseconds, and text that is not a number becomes 0, which shows as
                // the date of millisecond 0.
                SsNibpDataBean bean = GsonUtil.buildGsonI().fromJson(reading.getData(), SsNibpDataBean.class);
                // The format arguments go in this order: date and time, systolic, diastolic, heart
                // rate.
                rows.add(getString(R.string.nibp_history_row, DateUtil.timeWithMS(DateUtil.getTimes(bean.getTimestamp())),
                        bean.getSystolic(), bean.getDiastoic(), bean.getHr()));
            }
        }
        ((ListView) rootView.findViewById(R.id.nibp_history_list))
                .setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, rows));
    }
}
