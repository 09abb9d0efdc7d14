package com.rentara.ecgapplication.i_joggle.imp;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rentara.ecgapplication.HttpService.manager.HttpServiceManager;
import com.rentara.ecgapplication.app.ECGApplication;
import com.rentara.ecgapplication.app.URLCODE;
import com.rentara.ecgapplication.bean.BleDeviceBean;
import com.rentara.ecgapplication.bean.http3.responese.HttpBaseResponse;
import com.rentara.ecgapplication.data.greendb3.BleDevice;
import com.rentara.ecgapplication.data.imp.greendao.DataManager;
import com.rentara.ecgapplication.i_joggle.ProxyUtils;
import com.rentara.ecgapplication.i_joggle.joggle.IBindDevice;
import com.rentara.ecgapplication.utils.GsonUtil;

import java.util.List;

/**
 * Binds and unbinds devices on the server, and reads the user's bound device of a type
 * ("30000" ECG, "40000" blood-pressure cuff, "50000" Laya) from the local BleDevice rows.
 */
public class BindDeviceImp implements IBindDevice {
    /**
     * Volatile, so the double-checked init publishes a fully built proxy.
     */
    private static volatile IBindDevice iBindDevice;

    public static IBindDevice getInstance() {
        if (iBindDevice == null) {
            synchronized (BindDeviceImp.class) {
                if (iBindDevice == null) {
                    iBindDevice = (IBindDevice) ProxyUtils.getProxy(new BindDeviceImp(), true);
                }
            }
        }
        return iBindDevice;
    }

    /**
     * Blocking. Never null: a failed connection answers -1.
     */
    @Override
    public HttpBaseResponse bindDevice(BleDeviceBean data) {
        return HttpServiceManager.getInstance().post("bind_device", data);
    }

    @Override
    public BleDeviceBean getBindDeviceWithType(String type) {
        BleDevice row = rowOfType(type);
        return row == null ? null : GsonUtil.buildGsonI().fromJson(row.getData(), BleDeviceBean.class);
    }

    /**
     * Unbinds the device whose stored JSON is given. Blocking; answers the server's code
     * (URLCODE.CODE_SUCCESS, or -13001 when the server holds no such binding) and then drops the
     * local row.
     */
    @Override
    public int unBindDevice(String data) {
        // data must be a JSON object; other JSON or bad text makes Gson throw before any request
        // is sent.
        JsonObject device = JsonParser.parseString(data).getAsJsonObject();
        int code = HttpServiceManager.getInstance().post("unbind_device", device).getResultcode();
        // -13001 means the server has no such binding, so the local row is dropped just as after a
        // success.
        if (code == URLCODE.CODE_SUCCESS || code == -13001) {
            DataManager.getInstance().deleteOne(DataManager.UPDATE_BIND_DEVICE_INFO,
                    text(device, "userid") + text(device, "devsn"));
        }
        return code;
    }

    @Override
    public long getBindDeviceIDWithType(String type) {
        BleDevice row = rowOfType(type);
        // 0 when the user has no device of the type.
        return row == null ? 0 : row.getId();
    }

    @Override
    public String getBindDeviceDataWithType(String type) {
        BleDevice row = rowOfType(type);
        // "" when the user has no device of the type.
        return row == null ? "" : row.getData();
    }

    /**
     * The newest local row of the current user with a device of the type, or null.
     */
    private BleDevice rowOfType(String type) {
        List rows = DataManager.getInstance().queryAll(DataManager.BIND_DEVICE_LIST);
        // Walks from the end, so the last matching row in the list wins.
        for (int i = rows.size() - 1; i >= 0; i--) {
            BleDevice row = (BleDevice) rows.get(i);
            JsonObject device = JsonParser.parseString(row.getData()).getAsJsonObject();
            // type must not be null. Rows of other users are skipped even if the type matches.
            if (type.equals(text(device, "devtype")) && text(device, "userid").equals(ECGApplication.getSPUID())) {
                return row;
            }
        }
        return null;
    }

    private static String text(JsonObject object, String key) {
        // A missing field and a JSON null both read as "".
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }
}
