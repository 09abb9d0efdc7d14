/*
 * Builds a tap list of every profile SsUtil holds, with one row per profile labelled by
 * SsUtil.getUserName. A tap makes that profile current, posts it on the RxBus and closes the
 * screen.
 */
package com.rentara.ecgapplication.ui.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.app.Constant;
import com.rentara.ecgapplication.bean.http3.SsProfileBean;
import com.rentara.ecgapplication.ui.activity.base.BaseCompatActivity;
import com.rentara.ecgapplication.utils.SsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the health profiles; the one picked becomes the current one and goes out as the event
 * "ssprofile_select".
 */
public class SelectSSprofileActivity extends BaseCompatActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_ssprofile;
    }

    @Override
    protected void initView() {
        // users is final because the click listener reads it, and its order is the row order, so a
        // row's position indexes the same profile it shows.
        final List<SsProfileBean> users = SsUtil.getInstance().getAllUser();
        List<String> names = new ArrayList<>();
        for (SsProfileBean user : users) {
            names.add(SsUtil.getUserName(user));
        }
        ListView list = findViewById(R.id.ssprofile_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The profile is made current before the event is posted, so a listener that reads
                // the current user on delivery already sees the new choice.
                SsUtil.getInstance().setCurrentUser(users.get(position));
                rxManager.post(Constant.SSPROFILE_SELECT, users.get(position));
                finish();
            }
        });
    }
}
