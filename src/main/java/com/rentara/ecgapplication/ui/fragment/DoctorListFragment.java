/*
 * Lists the doctors for the profile in ssProfileBean, with signed doctors placed first.
 * queryDoctorList runs on mCachedService: it builds a map keyed by doctorid from the cached doctor
 * list, then overlays sign state from the profile's doctor relations. It hands the ordered list to
 * the UI handler as UPDATELIST, which refills mList in place. The "update_doctordn_page" bus event
 * switches the profile and re-queries, and pull-down re-queries after 1 s. The scan button opens
 * ScanActivity. A doctor id read from the scanned link or JSON is passed to ReustDocInfoImp on a
 * background thread.
 */
package com.rentara.ecgapplication.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.collection.ArrayMap;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.bean.DoctorBean;
import com.rentara.ecgapplication.bean.http3.SsProfileBean;
import com.rentara.ecgapplication.data.greendb3.Doctor;
import com.rentara.ecgapplication.data.greendb3.DoctorPatient;
import com.rentara.ecgapplication.data.imp.greendao.DataManager;
import com.rentara.ecgapplication.i_joggle.imp.ReustDocInfoImp;
import com.rentara.ecgapplication.ui.activity.DoctorBasicActivity;
import com.rentara.ecgapplication.ui.adapter.DoctorAdapter;
import com.rentara.ecgapplication.ui.fragment.base.PullToRefreshFragment;
import com.rentara.ecgapplication.utils.DimenUtils;
import com.rentara.ecgapplication.utils.DocPatientUtil;
import com.rentara.ecgapplication.utils.DoubleClickUtil;
import com.rentara.ecgapplication.utils.GsonUtil;
import com.rentara.ecgapplication.utils.NetWorkUtils;
import com.rentara.qrcode.ScanActivity;
import com.rentara.qrcode.ScanSetting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rx.functions.Action1;

/**
 * 医生列表
 */
public class DoctorListFragment extends PullToRefreshFragment implements AdapterView.OnItemClickListener {

    @BindView(R.id.pullToRefreshListView)
    PullToRefreshListView pullToRefreshListView;
    @BindView(R.id.lay_scan)
    LinearLayout lay_scan;

    /**
     * UPDATELISTOFUSER and REQUESTQR share the value 1000 without clashing, because one is a
     * handler code and the other a request code.
     */
    private static final int UPDATELISTOFUSER = 1000;
    private static final int UPDATELIST = 2000;
    private static final int REQUESTQR = 1000;
    DoctorAdapter doctorAdapter = null;
    private final long UPDATE_COMPLETE_TIME = 1000L;
    private static final int UPDATE_DOCTOR_LIST = 3000;

    /**
     * Backing list for doctorAdapter. It is refilled in place and indexed when a row is clicked.
     */
    List<DoctorBean> mList = new ArrayList<DoctorBean>();
    /**
     * Profile whose doctors are shown. While it is null, queryDoctorList does nothing.
     */
    SsProfileBean ssProfileBean;

    @Override
    protected void initView() {
        super.initView();
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        pullToRefreshListView.setPadding(0, DimenUtils.dip2px(mContext, 8), 0, 0);

        pullToRefreshListView.setOnItemClickListener(this);
    }

    @Override
    protected void initEmptyView() {
        setDefaultEmptyLayoutView(R.string.string_no_doctorlist, R.mipmap.doctor, R.color.bg_fm);
    }

    @Override
    protected BaseAdapter getAdapter() {
        if (doctorAdapter == null) {
            doctorAdapter = new DoctorAdapter(mContext, mList);
        }
        return doctorAdapter;
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        rxManager.on("update_doctordn_page", new Action1<SsProfileBean>() {
            @Override
            public void call(SsProfileBean ssProfileBean) {
                getUIHandler().send(UPDATELISTOFUSER, ssProfileBean);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        if (getArguments() != null) {
            ssProfileBean = (SsProfileBean) getArguments().getSerializable("bundle_ssprofilebean");
        }
        queryDoctorList();
    }

    @OnClick(R.id.lay_scan)
    public void OnClick() {
        Intent mIntent = new Intent(mContext, ScanActivity.class);
        ScanSetting mSetting = new ScanSetting();
        mSetting.titleGravity = Gravity.CENTER;
        // The same colour is used for both the scan title bar and the scan line.
        int color = 0xff1cc05f;
        mSetting.titleBgColor = color;
        mSetting.scanColor = color;

        mIntent.putExtra("SCAN_SETTING", mSetting);

        startActivityForResult(mIntent, REQUESTQR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUESTQR == requestCode) {
            if (resultCode == mContext.RESULT_OK) {
                // On RESULT_OK, data is expected to carry the scanned text under "REQUEST_DATA".
                String qrresult = data.getStringExtra("REQUEST_DATA");
                if (!TextUtils.isEmpty(qrresult)) {
                    if (NetWorkUtils.isLinkAvailable(qrresult)) {
                        // Every '#' is removed before parsing. Without this, a link such as
                        // a/#/b?doctorid=42 would keep doctorid inside the fragment, where
                        // getQueryParameter does not look.
                        qrresult = qrresult.replace("#", "");
                        Uri uri = Uri.parse(qrresult);
                        String did = uri.getQueryParameter("doctorid");
                        if (!TextUtils.isEmpty(did)) {
                            requestDocInfo(did);
                            return;
                        }
                    } else {
                        // Text that is not a link is read as DoctorBean JSON. A parse failure is
                        // swallowed and leaves the id empty.
                        DoctorBean mDoctorEntity = null;
                        try {
                            Gson mGson = GsonUtil.buildGsonI();
                            mDoctorEntity = mGson.fromJson(qrresult, DoctorBean.class);
                        } catch (Exception e) {
                        }
                        String did = "";
                        if (mDoctorEntity != null){
                            did = mDoctorEntity.getDoctorid();
                        }

                        if (!TextUtils.isEmpty(did)){
                            requestDocInfo(did);
                            return;
                        }
                    }
                    // Reached when a link has no doctorid or the JSON gives no id. An empty scan
                    // result shows nothing at all.
                    Toast.makeText(mContext,getFragmentString(R.string.string_error_qrcode),Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void requestDocInfo(final String did) {
        // The loading state is opened on the UI thread first. Only the network request itself runs
        // on mCachedService.
        ReustDocInfoImp.getInstance().initOpenReust(mContext, mContext.getResources().getString(R.string.string_loading_doctor));
        mCachedService.execute(new Runnable() {
            @Override
            public void run() {
                ReustDocInfoImp.getInstance().requstDocInfo(did);
            }
        });
    }

    @Override
    protected void onUIHandleMessage(Message msg) {
        super.onUIHandleMessage(msg);
        switch (msg.what) {
            case UPDATELISTOFUSER:
                initSSprofile((SsProfileBean) msg.obj);
                break;
            case UPDATELIST: {
                // The pull indicator stops only once the new list arrives.
                onRefreshComplete();
                mList.clear();
                List<DoctorBean> list = (List<DoctorBean>) msg.obj;
                mList.addAll(list);
                doctorAdapter.notifyDataSetChanged();
            }
            break;
            case UPDATE_DOCTOR_LIST:
                queryDoctorList();
                break;
        }
    }

    void initSSprofile(SsProfileBean bean) {
        // A null profile from the bus leaves the current profile and list unchanged.
        if (bean == null) return;
        this.ssProfileBean = bean;
        queryDoctorList();
    }

    void queryDoctorList() {
        if (ssProfileBean == null) return;
        mCachedService.execute(new Runnable() {
            @Override
            public void run() {
                ArrayMap<String, DoctorBean> initMap = initDoctorBeans();
                //查关系，绑定关系的医生无论解绑还是未绑定的都显示
                unification(initMap);
                Collection<DoctorBean> values = initMap.values();
                List<DoctorBean> sortedDoctors = new ArrayList<>();
                // Signed doctors are prepended and unsigned ones appended. For example, map order
                // A (signed), B, C (signed) becomes C, A, B.
                for (DoctorBean bean : values) {
                    boolean checkSign = DocPatientUtil.checkSign(bean);
                    if (!checkSign) {
                        sortedDoctors.add(bean);
                    } else {
                        sortedDoctors.add(0, bean);
                    }
                }
                getUIHandler().send(UPDATELIST, sortedDoctors);
            }
        });
    }

    private ArrayMap<String, DoctorBean> initDoctorBeans() {
        // The general doctor list comes from the local DataManager cache under this key, not from
        // the network.
        List<Doctor> doctors = DataManager.getInstance().queryAll("/api/v2/user/get_doctor_list");
        Gson gson = GsonUtil.buildGsonI();
        ArrayMap<String, DoctorBean> initMap = new ArrayMap<>();
        for (Doctor doctor : doctors) {
            String doctorid = doctor.getDoctorid();
            if (TextUtils.isEmpty(doctorid)) continue;
            //1、所有医生包括关注的，初始化数据到map
            if (initMap.get(doctorid) == null && !TextUtils.isEmpty(doctor.getData())) {
                DoctorBean doctorBean = gson.fromJson(doctor.getData(), DoctorBean.class);
                // A missing ssid or userid falls back to the current profile's values. The sign
                // fields are reset to "0", so only unification can mark a doctor as signed.
                doctorBean.setSsid(TextUtils.isEmpty(doctorBean.getSsid()) ? ssProfileBean.getSsid() : doctorBean.getSsid());
                doctorBean.setUserid(TextUtils.isEmpty(doctorBean.getUserid()) ? ssProfileBean.getUserid() : doctorBean.getUserid());
                doctorBean.setSignflag("0");
                doctorBean.setSignstep("0");
                initMap.put(doctorid, doctorBean);
            }
        }
        return initMap;
    }

    private void unification(ArrayMap<String, DoctorBean> initMap) {
        // Relations are read for this profile's ssid only.
        List<DoctorPatient> doctors = DataManager.getInstance().queryAll("/api/v2/user/get_ss_doctor_list", ssProfileBean.getSsid());
        Gson gson = GsonUtil.buildGsonI();
        //2、查该用户的关注状态，判断早map里有没有关注的医生，有就改原来的
        for (DoctorPatient doctorPatient : doctors) {
            String doctorid = doctorPatient.getDoctorid();
            if (TextUtils.isEmpty(doctorid)) continue;
            //关注的医生已初始化从上面，现关注标志
            if (initMap.get(doctorPatient.getDoctorid()) != null) {
                DoctorBean doctorBean = initMap.get(doctorid);
                if (!TextUtils.isEmpty(doctorPatient.getData())) {
                    DoctorBean doctorBeanPatient = gson.fromJson(doctorPatient.getData(), DoctorBean.class);
                    if (doctorBeanPatient != null) {
                        doctorBean.setSsid(TextUtils.isEmpty(doctorBeanPatient.getSsid()) ? ssProfileBean.getSsid() : doctorBeanPatient.getSsid());
                        doctorBean.setUserid(TextUtils.isEmpty(doctorBeanPatient.getUserid()) ? ssProfileBean.getUserid() : doctorBeanPatient.getUserid());
                        // The relation's sign state is copied over the "0" defaults set in
                        // initDoctorBeans.
                        doctorBean.setSignflag(doctorBeanPatient.getSignflag());
                        doctorBean.setSignstep(doctorBeanPatient.getSignstep());
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //提交数据不至于短时间点击多次
        if (DoubleClickUtil.isCanClick()) {
            DoctorBean bean = mList.get((int) id);
            Intent intent = new Intent(mContext, DoctorBasicActivity.class);
            intent.putExtra("Doctor_Info", bean);
            startActivity(intent);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        super.onPullDownToRefresh(refreshView);
        // The delayed re-query replaces any one already pending, and "update_ask_data" is
        // broadcast to other listeners at the same time.
        getUIHandler().removeMessages(UPDATE_DOCTOR_LIST);
        getUIHandler().sendEmptyMessageDelayed(UPDATE_DOCTOR_LIST, UPDATE_COMPLETE_TIME);
        rxManager.post("update_ask_data", new Object());
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_list;
    }
}
