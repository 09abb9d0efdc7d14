/*
 * Shows a pull-to-refresh list of doctor dialog entries taken from WaitingListImp's waiting list.
 * Bus events, the first data load and pull-down all post UPDATE_QUERY_DN_LIST to the UI handler.
 * The handler ends the refresh indicator and starts a background query, and the worker posts the
 * result back as UPDATE_DN_LIST. The handler then refills signDoctorDns in place, so the adapter's
 * rows always index into that one list. Tapping a row opens AskDoctorActivity. Deleting a row asks
 * the user to confirm first; after confirmation it calls DocPatientUtil.doBangding and broadcasts
 * "update_doctordn_page" so that listeners re-query.
 */
package com.rentara.ecgapplication.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import butterknife.BindView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.bean.DnDialogBean;
import com.rentara.ecgapplication.bean.DnDialogCreate;
import com.rentara.ecgapplication.bean.DoctorBean;
import com.rentara.ecgapplication.bean.SSprofileCreate;
import com.rentara.ecgapplication.bean.http3.SsProfileBean;
import com.rentara.ecgapplication.i_joggle.imp.WaitingListImp;
import com.rentara.ecgapplication.ui.activity.AskDoctorActivity;
import com.rentara.ecgapplication.ui.adapter.DnDialogAdapter;
import com.rentara.ecgapplication.ui.fragment.base.PullToRefreshFragment;
import com.rentara.ecgapplication.ui.rx.RxBus;
import com.rentara.ecgapplication.utils.DialogUtils;
import com.rentara.ecgapplication.utils.DimenUtils;
import com.rentara.ecgapplication.utils.DocPatientUtil;
import com.rentara.ecgapplication.utils.NetWorkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

public class DoctorDnMsgFragment extends PullToRefreshFragment implements DnDialogAdapter.OnDeleteListener, DnDialogAdapter.OnItemClickListener {

    @BindView(R.id.pullToRefreshListView)
    PullToRefreshListView pullToRefreshListView;
    @BindView(R.id.lay_scan)
    LinearLayout lay_scan;

    /**
     * Handler message codes: the first one starts a query, and the second one carries the finished
     * list in msg.obj.
     */
    private final int UPDATE_QUERY_DN_LIST = 1000;
    private final int UPDATE_DN_LIST = 2000;
    /**
     * Delay between the worker finishing and the list reaching the UI handler.
     */
    private final long UPDATE_DN_LIST_TIME = 100L;
    /**
     * Delay before the query that follows a pull-down.
     */
    private final long UPDATE_COMPLETE_TIME = 1000L;

    Map<SsProfileBean, DoctorBean> arraySS;
    DnDialogAdapter dnDialogAdapter = null;
    /**
     * Backing list shared with dnDialogAdapter. Adapter callback positions index into it, so it is
     * only changed in place on the UI thread.
     */
    List<DnDialogBean> signDoctorDns = new ArrayList<>();
    final int maxDefaultNewSize = 99;

    @Override
    protected void initView() {
        super.initView();
        lay_scan.setVisibility(View.GONE);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setPadding(0, DimenUtils.dip2px(mContext, 8), 0, 0);
        // dnDialogAdapter is dereferenced here, so getAdapter must already have created it before
        // initView runs.
        dnDialogAdapter.setDeleteListener(this);
        dnDialogAdapter.setItemClickListener(this);
    }

    @Override
    protected void initEmptyView() {
        setDefaultEmptyLayoutView(R.string.string_no_doctorlist_data, R.mipmap.doctor, R.color.bg_fm);
    }

    @Override
    protected BaseAdapter getAdapter() {
        // The adapter is created once and then reused, so signDoctorDns stays bound to a single
        // adapter instance.
        if (dnDialogAdapter == null) {
            dnDialogAdapter = new DnDialogAdapter(signDoctorDns, mContext);
        }
        return dnDialogAdapter;
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        rxManager.on("update_doctordn_page", new Action1<SsProfileBean>() {
            @Override
            public void call(SsProfileBean ssProfileBean) {
                // Removing a pending query before sending one folds a burst of events into a
                // single refresh.
                getUIHandler().removeMessages(UPDATE_QUERY_DN_LIST);
                getUIHandler().send(UPDATE_QUERY_DN_LIST);
            }
        });
        rxManager.on("update_dn_msg_page", new Action1<SsProfileBean>() {
            @Override
            public void call(SsProfileBean ssProfileBean) {
                getUIHandler().removeMessages(UPDATE_QUERY_DN_LIST);
                getUIHandler().send(UPDATE_QUERY_DN_LIST);
            }
        });
        rxManager.on("update_adapter", new Action1<Object>() {
            @Override
            public void call(Object o) {
                getUIHandler().send(UPDATE_QUERY_DN_LIST);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            arraySS = new ArrayMap<>();
        } else {
            arraySS = new HashMap<>();
        }
        getUIHandler().removeMessages(UPDATE_QUERY_DN_LIST);
        getUIHandler().send(UPDATE_QUERY_DN_LIST);
    }

    @Override
    protected void onUIHandleMessage(Message msg) {
        super.onUIHandleMessage(msg);
        switch (msg.what) {
            case UPDATE_QUERY_DN_LIST:
                // The pull indicator stops as soon as a query starts, not when its result arrives.
                onRefreshComplete();
                qureySignDoctors();
                break;
            case UPDATE_DN_LIST:
                // The cast holds because qureySignDoctors posts this code with a list that is
                // never null.
                List<DnDialogBean> dnDialogBeans = (List<DnDialogBean>) msg.obj;
                // The badge check runs on the new list before it replaces the old contents.
                checkMainPoint(dnDialogBeans);
                // clear plus addAll keeps the same list instance that the adapter already holds.
                signDoctorDns.clear();
                signDoctorDns.addAll(dnDialogBeans);
                if (dnDialogAdapter != null) {
                    dnDialogAdapter.setDataList(signDoctorDns);
                    dnDialogAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    private void qureySignDoctors() {
        mCachedService.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on mCachedService. It first drops any result still waiting out its 100 ms
                // delay, so a stale list is not delivered after a newer query.
                getUIHandler().removeMessages(UPDATE_DN_LIST);
                List<DnDialogBean> list = WaitingListImp.getInstance().updateWaitingList();
                // A null result becomes an empty list, so the handler's addAll never sees null and
                // the empty view is shown instead.
                if (list == null) {
                    list = new ArrayList<>();
                }
                Message message = Message.obtain(getUIHandler(), UPDATE_DN_LIST, list);
                getUIHandler().sendMessageDelayed(message, UPDATE_DN_LIST_TIME);
            }
        });
    }

    /**
     * Posts "clear_dn_msg_point" unless some entry has viewstate "10000". A missing viewstate
     * counts as "20000". For example, the states "20000", "" and "10000" post nothing, while
     * "20000" and "" alone post the clear. An empty list also posts the clear, because the loop
     * never runs.
     */
    private void checkMainPoint(List<DnDialogBean> dnDialogBeans){
        boolean isNoPoint = true;
        for (DnDialogBean dnDialogBean : dnDialogBeans){
            String viewstate = TextUtils.isEmpty(dnDialogBean.getViewstate()) ? "20000":dnDialogBean.getViewstate();
            if (TextUtils.equals(viewstate, "10000")){
                isNoPoint = false;
                break;
            }
        }
        if (isNoPoint){
            RxBus.getInstance().post("clear_dn_msg_point","");
        }
    }

    @Override
    public void onDeleteItem(int position) {
        // position is used directly as an index into signDoctorDns.
        DnDialogBean dnDialogBean = signDoctorDns.get(position);
        String did = dnDialogBean.getDoctorid();
        String ssid = dnDialogBean.getSsid();

        DnDialogCreate dnDialogCreate = new DnDialogCreate(did, ssid).invoke();
        // When is() reports true, the method returns and nothing further happens for this row.
        if (dnDialogCreate.is()) return;
        DoctorBean doctorEntity = dnDialogCreate.getDoctorBean();
        checkRelieveAndDelete(mContext, doctorEntity);
    }

    @Override
    public void onItemClick(int position) {
        startAsk(position);
    }

    private void startAsk(int position) {
        DnDialogBean dnDialogBean = signDoctorDns.get(position);
        String did = dnDialogBean.getDoctorid();
        String ssid = dnDialogBean.getSsid();
        SSprofileCreate sSprofileCreate = new SSprofileCreate(ssid).invoke();
        // When is() reports true, no activity is started.
        if (sSprofileCreate.is()) return;
        SsProfileBean ssProfileBean = sSprofileCreate.getSsProfileBean();
        Intent intent = new Intent(mContext, AskDoctorActivity.class);
        intent.putExtra("bundle_ssprofilebean", ssProfileBean);
        intent.putExtra("Dn_Dialog_info", dnDialogBean);
        startActivity(intent);
    }

    /**
     * A doctor that is null or not signed gets no confirmation dialog. Such a doctor only gets an
     * information dialog if DocPatientUtil marks it as waiting. Otherwise a confirm dialog runs
     * the unbinding on OK.
     */
    private void checkRelieveAndDelete(Context mContext, DoctorBean doctorEntity) {
        boolean isSing = DocPatientUtil.checkSign(doctorEntity);
        boolean isWait = DocPatientUtil.checkWait(doctorEntity);
        if (!isSing || doctorEntity == null) {
            if (isWait) {
                String strContent = getFragmentString(R.string.string_wait_server_notdelete_ssprofile);
                showMaterialDialog(mContext, strContent);
            }
            return;
        }

        // isSing is always true at this point, so the relieve text is the one shown.
        String strContent = mContext.getString(isSing ? R.string.string_relieve_request_server : R.string.string_confirmed_request_server);
        DialogUtils.createDialog(mContext, strContent, R.string.uvl_okay, R.string.fw_cancel, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // A request needs a connection that is mobile or Wi-Fi. Any other state shows the
                // network error toast instead.
                if (!NetWorkUtils.isNetConnected(mContext) || (!NetWorkUtils.is3gConnected(mContext) && !NetWorkUtils.isWifiConnected(mContext))) {
                    Toast.makeText(mContext, getFragmentString(R.string.string_net_error), Toast.LENGTH_SHORT).show();
                } else {
                    DocPatientUtil.doBangding(doctorEntity);
                    SSprofileCreate sSprofileCreate = new SSprofileCreate(doctorEntity.getSsid()).invoke();
                    if (sSprofileCreate.is()) return;
                    SsProfileBean ssProfileBean = sSprofileCreate.getSsProfileBean();
                    // Both this fragment and DoctorListFragment listen for this event, so both
                    // lists re-query after the unbinding.
                    RxBus.getInstance().post("update_doctordn_page", ssProfileBean);
                }
            }
        }, null, true);
    }

    private void showMaterialDialog(Context context, String content) {
        new MaterialDialog.Builder(context)
                .content(content)
                .canceledOnTouchOutside(true)
                .show();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        super.onPullDownToRefresh(refreshView);
        // The waiting list is re-initialised first. The query then runs 1 s later, replacing any
        // query still pending.
        WaitingListImp.getInstance().initWaitingList();
        getUIHandler().removeMessages(UPDATE_QUERY_DN_LIST);
        getUIHandler().sendEmptyMessageDelayed(UPDATE_QUERY_DN_LIST, UPDATE_COMPLETE_TIME);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_list;
    }
}
