/*
 * Shows the messages of one consultation. They are read from the local diagnosis-message table
 * under the doctor id joined with the profile's ssid, sorted by timestamp and reduced to their
 * "content" text. Each read runs on the cached executor and hands its list to the main thread
 * through the UI handler. A DIAGNOSIS_MSG_LIST event repeats the read, and opening the screen also
 * starts a server load through MsgWorkImp.
 */
package com.rentara.ecgapplication.ui.activity;

import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.bean.DnDialogBean;
import com.rentara.ecgapplication.bean.http3.SsProfileBean;
import com.rentara.ecgapplication.data.greendb3.DnMsg;
import com.rentara.ecgapplication.data.imp.greendao.DataManager;
import com.rentara.ecgapplication.i_joggle.imp.MsgWorkImp;
import com.rentara.ecgapplication.ui.activity.base.BaseCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.functions.Action1;

/**
 * One consultation ("Dn_Dialog_info" with the profile "bundle_ssprofilebean"): its messages, oldest
 * first, from the local table; MsgWorkImp brings them down from the server.
 */
public class AskDoctorActivity extends BaseCompatActivity {
    /**
     * Message code that carries a freshly read list of texts from the worker to onUIHandleMessage.
     */
    private static final int MSG_LIST = 1;
    private DnDialogBean dialog;
    private SsProfileBean profile;
    /**
     * Backs the adapter and is changed only on the main thread in onUIHandleMessage, so the list
     * view never sees it half updated.
     */
    private final List<String> messages = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ask_doctor;
    }

    @Override
    protected void initView() {
        dialog = (DnDialogBean) getIntent().getSerializableExtra("Dn_Dialog_info");
        profile = (SsProfileBean) getIntent().getSerializableExtra("bundle_ssprofilebean");
        // The title is the doctor's name when both the bean and its doctorinfo exist, and the bare
        // doctor id otherwise.
        boolean named = dialog.getDoctorBean() != null && dialog.getDoctorBean().getDoctorinfo() != null;
        ((TextView) findViewById(R.id.tv_ask_title)).setText(named ? dialog.getDoctorBean().getDoctorinfo().getDoctorname() : dialog.getDoctorid());
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, messages);
        ((ListView) findViewById(R.id.lv_ask_msg)).setAdapter(adapter);
    }

    @Override
    protected void initEvent() {
        rxManager.on(DataManager.DIAGNOSIS_MSG_LIST, new Action1<Object>() {
            @Override
            public void call(Object o) {
                queryMessages();
            }
        });
    }

    @Override
    protected void initData() {
        // Shows what is stored now; if the table's event fires later, initEvent reads the table
        // again.
        queryMessages();
        mCachedService.execute(new Runnable() {
            @Override
            public void run() {
                MsgWorkImp.getInstance().doLoadMsg(dialog.getDoctorid(), profile.getSsid());
            }
        });
    }

    private void queryMessages() {
        mCachedService.execute(new Runnable() {
            @Override
            public void run() {
                // The key is the doctor id followed by the ssid, so doctor "d7" with ssid "s3"
                // reads rows under "d7s3".
                List<DnMsg> rows = DataManager.getInstance().queryAll(DataManager.DIAGNOSIS_MSG_LIST, dialog.getDoctorid() + profile.getSsid());
                Collections.sort(rows, new Comparator<DnMsg>() {
                    @Override
                    public int compare(DnMsg a, DnMsg b) {
                        // Timestamps are compared as strings; for equal digit counts, such as
                        // "120" and "250", this is numeric order.
                        return String.valueOf(a.getTimestamp()).compareTo(String.valueOf(b.getTimestamp()));
                    }
                });
                List<String> texts = new ArrayList<>();
                for (DnMsg row : rows) {
                    JsonElement content = JsonParser.parseString(row.getData()).getAsJsonObject().get("content");
                    // A row whose JSON lacks "content" or holds null there shows as an empty line,
                    // so the list keeps one entry per stored row.
                    texts.add(content == null || content.isJsonNull() ? "" : content.getAsString());
                }
                getUIHandler().send(MSG_LIST, texts);
            }
        });
    }

    @Override
    protected void onUIHandleMessage(Message msg) {
        if (msg.what == MSG_LIST) {
            messages.clear();
            // Replaces the list instead of appending to it, so repeated reads do not duplicate
            // rows.
            messages.addAll((List<String>) msg.obj);
            adapter.notifyDataSetChanged();
        }
    }
}
