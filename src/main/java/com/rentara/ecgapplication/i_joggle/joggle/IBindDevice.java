/*
 * Binds a BleDeviceBean and returns an HttpBaseResponse, unbinds by a data string returning an
 * int, and looks up the bound device by type as bean, long ID or string.
 */
package com.rentara.ecgapplication.i_joggle.joggle;

import com.rentara.ecgapplication.bean.BleDeviceBean;
import com.rentara.ecgapplication.bean.http3.responese.HttpBaseResponse;

public interface IBindDevice {
    HttpBaseResponse bindDevice(BleDeviceBean data);

    BleDeviceBean getBindDeviceWithType(String type);

    int unBindDevice(String data);

    long getBindDeviceIDWithType(String type);

    String getBindDeviceDataWithType(String type);



}
