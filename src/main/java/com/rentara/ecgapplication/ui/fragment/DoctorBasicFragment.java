/*
 * Shows a doctor's profile as a table of sections and lets the user request, or release, a service
 * relationship with that doctor. initData reads the doctor from the "Doctor_Info" argument and
 * prefers a cached copy from the waiting list. It then appends three sections to the shared
 * dataLists in order (a header with photo and details, the profession and resume rows, and a
 * request button) before refreshing the adapter. The button label and the isCanRequest flag come
 * from the doctor's sign flag and sign step. onClick checks that flag, asks for confirmation and
 * checks the network, then calls the binding helper and posts an update event on the RxBus.
 */
package com.rentara.ecgapplication.ui.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.app.ECGApplication;
import com.rentara.ecgapplication.bean.DoctorBean;
import com.rentara.ecgapplication.bean.DoctorInfoBean;
import com.rentara.ecgapplication.bean.http3.SsProfileBean;
import com.rentara.ecgapplication.i_joggle.imp.WaitingListImp;
import com.rentara.ecgapplication.ui.cell.beanv2.BasicInfoProposalBean;
import com.rentara.ecgapplication.ui.rx.RxBus;
import com.rentara.ecgapplication.utils.DialogUtils;
import com.rentara.ecgapplication.utils.DimenUtils;
import com.rentara.ecgapplication.utils.DocPatientUtil;
import com.rentara.ecgapplication.utils.NetWorkUtils;
import com.rentara.ecgapplication.utils.SsUtil;
import com.rentara.viewlibrary.view.customcell.CellBaseBean;
import com.rentara.viewlibrary.view.customcell.MyHeadBean;
import com.rentara.viewlibrary.view.customcell.RoundBtnBean;
import com.shanlin.library.sltableview.SLTableView;

import java.util.ArrayList;
import java.util.List;

public class DoctorBasicFragment extends BaseTranformCellFragment implements View.OnClickListener {

    /**
     * Doctor being shown; initDoctor replaces it with the cached copy when one is found. initField
     * calls its getters without a null check, so it must be set by the time initData runs.
     */
    DoctorBean doctorEntity;
    /**
     * False only when the sign step is "1" without sign flag "1" or sign step "2"; onClick returns
     * at once in that case. initField resets it to true on every rebuild.
     */
    private boolean isCanRequest = true;

    @Override
    public void initTableView(ViewGroup viewGroup) {
        // Single-column grid with no sticky headers; this fragment acts as data source, extra data
        // source and layout-manager expander.
        tableView = new SLTableView.Builder(mContext)
                .setTableViewDataSource(this)
                .setTableViewDataSourcePlus(this)
                .setTableViewLayoutManagerExpand(this)
                .showStickyHeader(false)
                .setBgColor(mContext.getResources().getColor(R.color.color_background))
                .setLayoutManager(new GridLayoutManager(mContext, 1))
                .build();
        viewGroup.addView(tableView);
    }

    @Override
    public View viewForHeaderInSection(SLTableView view, int section) {
        return viewInSection(section);
    }

    /**
     * Section 0 gets a 1dp green divider and every other section gets a 12dp blank spacer, both
     * converted from dp to pixels by DimenUtils.
     */
    private View viewInSection(int section) {
        LinearLayout view = new LinearLayout(getActivity());
        if (section == 0){
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dip2px(getActivity(), 1));
            view.setBackgroundColor(getResources().getColor(R.color.bg_color_green));
            view.setLayoutParams(params);
        } else {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dip2px(getActivity(), 12)));
        }
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle bundle = getArguments();
        if (bundle != null) {
            doctorEntity = (DoctorBean) bundle.getSerializable("Doctor_Info");
        }
        // Clearing first keeps repeated initData calls from stacking sections. The append order
        // gives the header index 0, the field rows index 1 and the button index 2, and
        // viewInSection styles sections by these indices.
        dataLists.clear();
        initDoctor();
        initField();
        tableView.getTableViewAdapter().notifyDataSetChanged();
    }

    private void initDoctor(){
        DoctorInfoBean doctorInfo = null;
        if (doctorEntity != null){
            // Looks up the cached doctor by both doctor id and ss id; when nothing is found, the
            // argument copy is kept.
            DoctorBean cachedDoctor = WaitingListImp.getInstance().getDoctorBeanByDoctoridSsid(doctorEntity.getDoctorid(), doctorEntity.getSsid());
            if (cachedDoctor != null){
                doctorEntity = cachedDoctor;
            }
        }

        if (doctorEntity != null && doctorEntity.getDoctorinfo() != null){
            doctorInfo = doctorEntity.getDoctorinfo();
        }

        if (doctorInfo == null){
            doctorInfo = new DoctorInfoBean();
        }
        String local = "";
        // The stored photo value is not used directly: it becomes part of a preference key,
        // prefixed with the current user id, and the header receives whatever string is saved
        // under that key. The result is empty when the photo field or the saved value is empty.
        if (doctorInfo != null && !TextUtils.isEmpty(doctorInfo.getPhoto())){
            local = doctorInfo.getPhoto();
            local = ECGApplication.getSpUtils().getString(ECGApplication.getSPUID()+local,"");
        }

        List<CellBaseBean> dataList = new ArrayList<CellBaseBean>();

        String name = "";
        if (doctorInfo != null && !TextUtils.isEmpty(doctorInfo.getDoctorname())){
            name = doctorInfo.getDoctorname();
        }
        String phone = "";
        if (doctorInfo != null && !TextUtils.isEmpty(doctorInfo.getPhone())){
            phone = doctorInfo.getPhone();
        }
        String photo = "";
        if (!TextUtils.isEmpty(local)){
            photo = local;
        }
        MyHeadBean myHeadBean = new MyHeadBean();
        myHeadBean.setDefault_photo(R.mipmap.add_photo);
        myHeadBean.setName(name);
        myHeadBean.setPhoto(photo);
        // This later call replaces the add-photo default set above, so the header falls back to
        // the doctor icon.
        myHeadBean.setDefault_photo(R.mipmap.icon_doctor);

        String hospital = "";
        if (doctorInfo != null && !TextUtils.isEmpty(doctorInfo.getHospital())){
            hospital = doctorInfo.getHospital();
        }
        String title = "";
        if (doctorInfo != null && !TextUtils.isEmpty(doctorInfo.getTitle())){
            title = doctorInfo.getTitle();
        }
        String department = "";
        if (doctorInfo != null && !TextUtils.isEmpty(doctorInfo.getDepartment())){
            department = doctorInfo.getDepartment();
        }

        // Order is hospital, title, department, phone; any missing value is passed as an empty
        // string, so the array always has four entries.
        myHeadBean.setStrings(new String[]{hospital, title, department, phone});

        dataList.add(myHeadBean);
        dataLists.add(dataList);
    }

   private void initField(){
       DoctorInfoBean doctorInfo = null;
       if (doctorEntity != null && doctorEntity.getDoctorinfo() != null)
           doctorInfo = doctorEntity.getDoctorinfo();

       if (doctorInfo == null)
           doctorInfo = new DoctorInfoBean();

       List<CellBaseBean> doctorFields = new ArrayList<>();
       String prfs = doctorInfo.getPrfs();
       BasicInfoProposalBean professionRow = new BasicInfoProposalBean(getFragmentString(R.string.string_prfs), TextUtils.isEmpty(prfs)?"" : prfs,"");
       professionRow.setInputType(InputType.TYPE_CLASS_TEXT);
       doctorFields.add(professionRow);

       String resume = doctorInfo.getResume();
       // Null or empty profession and resume values both become empty strings, so each row always
       // shows a value, possibly blank.
       doctorFields.add(new BasicInfoProposalBean(getFragmentString(R.string.string_resume), TextUtils.isEmpty(resume)?"":resume,""));
       dataLists.add(doctorFields);

       List<CellBaseBean> btnList = new ArrayList<CellBaseBean>();
       RoundBtnBean requestButton = new RoundBtnBean();
       String str = getFragmentString(R.string.string_request_server_confirmed);
       // Chooses the button state. Sign flag "1" or sign step "2" shows the release label and
       // stays clickable; otherwise sign step "1" shows the waiting label and disables it; any
       // other case keeps the request label. Example: sign flag "0" with sign step "1" gives the
       // waiting label and isCanRequest false.
       isCanRequest = true;
       if (TextUtils.equals(doctorEntity.getSignflag(), "1") || TextUtils.equals(doctorEntity.getSignstep(), "2")){
           str = getFragmentString(R.string.string_request_server_relieve);
       }else if (TextUtils.equals(doctorEntity.getSignstep(), "1")){
           str = getFragmentString(R.string.string_wait_server_confirmed);
           isCanRequest = false;
       }
       requestButton.setBtnStr(str);
       requestButton.setOnClickListener(this);
       requestButton.setCaneClick(isCanRequest);
       btnList.add(requestButton);
       dataLists.add(btnList);

   }

    @Override
    public void onClick(View view) {
        if (!isCanRequest) return;
        // The sign check only picks the dialog text, release versus request; the confirmed action
        // below is the same in both cases.
        boolean checkSign = DocPatientUtil.checkSign(doctorEntity);
        DialogUtils.createDialog(mContext,
                checkSign ? getFragmentString(R.string.string_relieve_request_server) : getFragmentString(R.string.string_confirmed_request_server),
                R.string.uvl_okay, R.string.fw_cancel, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Proceeds only when the device is connected and on either mobile data or
                        // Wi-Fi; otherwise it shows a network-error toast and returns without
                        // calling the binding helper.
                        if (!NetWorkUtils.isNetConnected(mContext) || (!NetWorkUtils.is3gConnected(mContext) && !NetWorkUtils.isWifiConnected(mContext))) {
                            showToastMsg(getFragmentString(R.string.string_net_error));
                            return;
                        }
                        // After the binding call, the current user is posted so subscribers to
                        // "update_doctordn_page" can refresh.
                        DocPatientUtil.doBangding(doctorEntity);
                        updateDoctorPage();
                    }
                }, null, true);
    }

    private void updateDoctorPage() {
        // Payload is the current user profile from SsUtil, not the doctor; subscribers must expect
        // an SsProfileBean under this event key.
        SsProfileBean user = SsUtil.getInstance().getCurrentUser();
        RxBus.getInstance().post("update_doctordn_page", user);
    }
}
