/*
 * Scans for blood-pressure cuffs with the BindNIBPDeviceImp singleton and lists them. On a tap, it
 * registers the chosen cuff on the server and, if that succeeds, in the local device table. Found
 * devices go into two lists kept in step, devices and the adapter's display strings, so a tapped
 * row's position picks the device. Scanning starts on each resume unless a blood-pressure device
 * is already bound, and it stops on pause and before a bind. The bind runs on mCachedService and
 * reports to the UI handler; on success it posts an RxBus event asking for NibpFragment to be
 * shown.
 */
package com.rentara.ecgapplication.ui.fragment.nibp;

import android.bluetooth.BluetoothDevice;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rentara.ecgapplication.HttpService.Utils.ServiceRequestUtil;
import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.app.BloodPresureConstent;
import com.rentara.ecgapplication.app.ECGApplication;
import com.rentara.ecgapplication.app.URLCODE;
import com.rentara.ecgapplication.bean.BleDeviceBean;
import com.rentara.ecgapplication.data.greendb3.BleDevice;
import com.rentara.ecgapplication.data.imp.greendao.DataManager;
import com.rentara.ecgapplication.i_joggle.imp.BindDeviceImp;
import com.rentara.ecgapplication.i_joggle.imp.BindNIBPDeviceImp;
import com.rentara.ecgapplication.i_joggle.joggle.BindNIBPDeviceItf;
import com.rentara.ecgapplication.ui.fragment.base.BaseCompatFragment;
import com.rentara.ecgapplication.ui.rx.RxBus;
import com.rentara.ecgapplication.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The blood-pressure tab while no cuff is bound: scans for cuffs, binds the one picked on the
 * server and here, then shows NibpFragment.
 */
public class BindNibpDeviceFragment extends BaseCompatFragment implements BindNIBPDeviceImp.BindBPCallback {
    /**
     * Messages from the background bind job to onUIHandleMessage; they carry no data beyond what.
     */
    private static final int MSG_BOND_SUCCEED = 1;
    private static final int MSG_BOND_FAILD = 2;

    /**
     * Parallel to the adapter: entry i here is the device shown in row i.
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private BindNIBPDeviceItf bindNIBPDevice;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_bind_nibp;
    }

    @Override
    protected void initView() {
        // The singleton gets this fragment as its callback, so foundDevice, scanFinished and
        // bleNotOpen arrive here.
        bindNIBPDevice = BindNIBPDeviceImp.getInstance();
        bindNIBPDevice.initMainActivity(mContext, this);
        adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = rootView.findViewById(R.id.bind_nibp_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes devices; this holds because foundDevice and scan change both
                // lists together.
                bind(devices.get(position));
            }
        });
        rootView.findViewById(R.id.bind_nibp_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scan();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The main screen picks this tab before the sync brings the bound devices down.
        if (BindDeviceImp.getInstance().getBindDeviceWithType(BloodPresureConstent.BP_TYPE) != null) {
            // With a cuff already bound, the event asks for NibpFragment instead, and the return
            // skips the scan.
            RxBus.getInstance().post("show_fragment_nipb", NibpFragment.class);
            return;
        }
        scan();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the singleton's scan after the fragment's own pause handling.
        bindNIBPDevice.stopScan();
    }

    private void scan() {
        // Both lists are emptied together, so row positions keep matching devices.
        devices.clear();
        adapter.clear();
        ((TextView) rootView.findViewById(R.id.bind_nibp_tips)).setText(R.string.string_press_power_btn);
        bindNIBPDevice.startScan(null);
    }

    @Override
    public void foundDevice(BluetoothDevice device, String macBefore) {
        devices.add(device);
        adapter.add(device.getName() + "  " + device.getAddress());
    }

    @Override
    public void scanFinished() {
        // Only an empty result changes the tip; when devices are listed, the power-button hint
        // stays.
        if (devices.isEmpty()) {
            ((TextView) rootView.findViewById(R.id.bind_nibp_tips)).setText(R.string.nibp_bind_none);
        }
    }

    @Override
    public void bleNotOpen() {
        ((TextView) rootView.findViewById(R.id.bind_nibp_tips)).setText(R.string.string_open_ble);
    }

    private void bind(BluetoothDevice device) {
        // The scan is stopped before the bind starts; the list keeps its rows.
        bindNIBPDevice.stopScan();
        final BleDeviceBean bean = new BleDeviceBean();
        bean.setUserid(ECGApplication.getSPUID());
        bean.setDevMacName(device.getName());
        bean.setMacaddr(device.getAddress());
        bean.setDevsn(device.getAddress().replace(":", ""));
        bean.setDevtype(BloodPresureConstent.BP_TYPE);
        bean.setDevmanuid(BloodPresureConstent.BP_MF_NAME);
        bean.setDevHdver(BloodPresureConstent.BP_HD_VERSION);
        bean.setDevfwver(BloodPresureConstent.BP_FW_VERSION);
        // The model follows the advertised name: a name equal to YME_NAME picks the YME model, and
        // any other name, null included, picks the other model.
        bean.setDevmode(BloodPresureConstent.YME_NAME.equals(device.getName())
                ? BloodPresureConstent.YME_BP_MODEL : BloodPresureConstent.MAIBOBO_BP_MODEL_BP);
        ((TextView) rootView.findViewById(R.id.bind_nibp_tips)).setText(R.string.string_device_bonding);
        mCachedService.execute(new Runnable() {
            @Override
            public void run() {
                int code = BindDeviceImp.getInstance().bindDevice(bean).getResultcode();
                // Every result code goes through checkCodeWhenTokenError as a string before the
                // success test.
                ServiceRequestUtil.checkCodeWhenTokenError(String.valueOf(code));
                // The local row is written only after the server has accepted the bind.
                if (code == URLCODE.CODE_SUCCESS) {
                    BleDevice row = new BleDevice();
                    row.setData(GsonUtil.buildGsonI().toJson(bean));
                    // The local row key is the user id followed by the colon-free MAC stored in
                    // devsn.
                    row.setUseriddevsn(bean.getUserid() + bean.getDevsn());
                    DataManager.getInstance().updateOne(DataManager.UPDATE_BIND_DEVICE_INFO, row, false, false);
                    getUIHandler().send(MSG_BOND_SUCCEED);
                } else {
                    getUIHandler().send(MSG_BOND_FAILD);
                }
            }
        });
    }

    @Override
    protected void onUIHandleMessage(Message msg) {
        if (msg.what == MSG_BOND_SUCCEED) {
            showToast(R.string.string_device_bond_success);
            // This is the same event the resume check posts, so a successful bind switches the tab
            // to NibpFragment.
            RxBus.getInstance().post("show_fragment_nipb", NibpFragment.class);
        } else if (msg.what == MSG_BOND_FAILD) {
            // On failure, the tip returns to the binding hint and the list stays, so another row
            // can be tapped.
            showToast(R.string.string_bond_faild_default);
            ((TextView) rootView.findViewById(R.id.bind_nibp_tips)).setText(R.string.nibp_bind_hint);
        }
    }
}
