/*
 * Connects over Bluetooth LE to a test-strip meter, subscribes to one characteristic and turns its
 * text notifications into DetectCallBack calls. startConnect either connects straight to the given
 * device or asks ScanLayaImp to scan, and a Handler drives the timeouts that switch between those
 * two modes. Connection changes cancel or arm those messages, and a successful connection leads to
 * service discovery and then to enabling notifications. Notifications are either "S" status frames
 * with fields separated by "|", or exact keyword strings. These share the paper, type and result
 * fields across calls, and initMainActivity must run before startConnect.
 */
package com.rentara.ecgapplication.i_joggle.imp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.bean.BleDeviceBean;
import com.rentara.ecgapplication.i_joggle.ProxyUtils;
import com.rentara.ecgapplication.i_joggle.joggle.LayaDetectItf;
import com.rentara.ecgapplication.ui.fragment.laya.LayaConstant;
import com.rentara.ecgapplication.utils.LogUtils;

import java.util.UUID;

public class LayaDetectImp implements LayaDetectItf,ScanLayaImp.ScanCallBack {
    public static LayaDetectItf layaDetectItf;

    private String TAG = "LayaDetecImp=======";

    private Context context ;
    private DetectCallBack callBack ;

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothManager bluetoothManager;
    private BluetoothGatt gatt;
    private BluetoothDevice layaDevice;//指定连接的蓝牙设备

    /**
     * Double-checked lazy creation under the class lock, so callers share one instance. What is
     * stored and returned is whatever ProxyUtils.getProxy wraps around the new LayaDetectImp.
     */
    public static LayaDetectItf getInstance() {
        if (layaDetectItf == null) {
            synchronized (LayaDetectImp.class) {
                if (layaDetectItf == null) {
                    layaDetectItf = (LayaDetectItf)ProxyUtils.getProxy(new LayaDetectImp(),true);
                }
            }
        }
        return layaDetectItf;
    }


    @Override
    public void initMainActivity(Context context, DetectCallBack callBack, BluetoothDevice layaDevice) {

        this.context = context;
        this.callBack = callBack;
        this.layaDevice = layaDevice;
        this.bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.bluetoothAdapter = bluetoothManager.getAdapter();

    }

    /**
     * Stays 0 in normal flow. It becomes 14 after DropLiquid arrives with no known strip type,
     * which blocks TextOver and the result that follows it. TextPaperIN, TextPaperOut, an accepted
     * DropLiquid or a new startConnect put it back to 0.
     */
    private int layaStatus = 0;//当前检测状态
    private final int MSG_BLE_133 = 14;
    /**
     * Mode CONNECT_MODE_MAC connects to the given device directly and arms a
     * CONNECT_MODE_MAC_PERIOD timeout (message 0); mode CONNECT_MODE_SCAN scans for up to
     * CONNECT_MODE_SCAN_PERIOD. A null device in mode CONNECT_MODE_MAC still arms the timeout, so
     * it falls through to a scan.
     */
    @Override
    public void startConnect() {
        LogUtils.i(TAG,"startConnect=============");
        // Clears any blocked state left from the previous strip, so a fresh connection can report
        // results again.
        layaStatus = 0;
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isEnabled() == true) {
                //连接Gatt
                if (CONNECT_MODE == LayaConstant.CONNECT_MODE_MAC) {
                    if (layaDevice != null) {
                        this.gatt  = layaDevice.connectGatt(context, false, myBluetoothGattCallBack);
                    }
                    handler.removeMessages(0);
                    handler.sendEmptyMessageDelayed(0, LayaConstant.CONNECT_MODE_MAC_PERIOD);
                }else if (CONNECT_MODE == LayaConstant.CONNECT_MODE_SCAN) {
                    //扫描连接的回调初始化
                    ScanLayaImp.getInstance().initMainActivity(context,this);
                    ScanLayaImp.getInstance().setScanTimeout(LayaConstant.CONNECT_MODE_SCAN_PERIOD);
                    ScanLayaImp.getInstance().startScan();
                }

            }else {
                handler.removeMessages(0);
                handler.removeMessages(1);
                callBack.bleNotOpen();
            }

        }else {
            handler.removeMessages(0);
            handler.removeMessages(1);
            callBack.bluetoothError();
        }
    }

    private int CONNECT_MODE = LayaConstant.CONNECT_MODE_MAC;//连接模式==0:绑定的连接模式===1:重新扫描的连接模式
    /**
     * Built with the no-argument constructor, so messages run on the Looper of the thread that
     * creates this instance. This moves the timeout and delayed-disconnect work off the GATT
     * callback thread.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // A direct connect that times out switches to scan mode and retries once; message
                // 1 later puts the mode back to CONNECT_MODE_MAC.
                case 0://connect timeout
                    CONNECT_MODE = LayaConstant.CONNECT_MODE_SCAN;
                    if (gatt != null) {
                        gatt.disconnect();
                        gatt.close();
                    }
                    // Runs startConnect again with CONNECT_MODE now set to CONNECT_MODE_SCAN, so
                    // this pass starts a scan instead of connecting directly.
                    startConnect();
                    break;
                // Posted by scanTimeout when ScanLayaImp gives up. ScanResult removes it when a
                // device is found first.
                case 1://scan Timeout连接模式：CONNECT_MODE
                    CONNECT_MODE = LayaConstant.CONNECT_MODE_MAC;
                    callBack.notFoundDevice();
                    break;
                // Sent 8 s after an abnormal disconnect, so the disconnect is reported to the
                // caller with a delay; a connection made before then withdraws it.
                case MSG_BLE_133:
                    callBack.disconnect();
                    break;
            }

        }
    };


    @Override
    public void stop() {
        LogUtils.i(TAG,"stop=============");
        handler.removeMessages(1);
        handler.removeMessages(0);
        // Only the current mode's activity is stopped, and the mode is then reset to
        // CONNECT_MODE_MAC, so the next startConnect connects directly.
        if (CONNECT_MODE == LayaConstant.CONNECT_MODE_MAC) {
            if (gatt != null) {
                gatt.disconnect();
            }
        }
        if (CONNECT_MODE == LayaConstant.CONNECT_MODE_SCAN) {
            ScanLayaImp.getInstance().stopScan();
        }
        CONNECT_MODE = LayaConstant.CONNECT_MODE_MAC;
    }

    /*
    * 判断设备状态
     */
    private MyBluetoothGattCallBack myBluetoothGattCallBack =  new MyBluetoothGattCallBack();
    /**
     * Runs on the thread Android uses for GATT callbacks. The gatt parameter here hides the field
     * of the same name, while getYMECharacteristic reads the field.
     */
    private class MyBluetoothGattCallBack extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            Log.i(TAG, "onConnectionStateChange==status="+status);
            Log.i(TAG, "onConnectionStateChange==newState="+newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Connected but not GATT_SUCCESS is treated as a failure and the gatt is closed;
                // the CONNECT_MODE_MAC_PERIOD timeout stays armed and will start a scan.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // Cancels both connect timeouts and any pending delayed disconnect report, so
                    // a reconnect within 8 s reports no disconnect.
                    handler.removeMessages(0);
                    handler.removeMessages(1);
                    handler.removeMessages(MSG_BLE_133);
                    Log.i(TAG, "onConnectionStateChange==111==STATE_CONNECTED");
                    callBack.deviceConnected();
                    // Clears the strip type before discovery, so a type from an earlier session is
                    // not reused.
                    detect_type = R.string.string_empty;
                    // Discovery completes in onServicesDiscovered, which enables notifications. No
                    // status frames arrive until then.
                    gatt.discoverServices();
                } else {
                    Log.i(TAG, "onConnectionStateChange==222==STATE_CONNECTED");
                    gatt.disconnect();
                    gatt.close();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                handler.removeMessages(0);
                handler.removeMessages(1);
                Log.i(TAG, "onConnectionStateChange==STATE_DISCONNECTED");

                // Status 0 or 8 reports the disconnect at once. Any other status closes the gatt
                // and defers the report through the handler.
                if (status == BluetoothGatt.GATT_SUCCESS || status == 8) {
                    Log.i(TAG, "onConnectionStateChange==111==STATE_DISCONNECTED");
                    callBack.disconnect();
                    gatt.close();
                } else {
                    gatt.close();
                    handler.sendEmptyMessageDelayed(MSG_BLE_133,8000);
                    Log.i(TAG, "onConnectionStateChange==222==STATE_DISCONNECTED");
                }
            }

        }
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            Log.i(TAG, "onServicesDiscovered-----------");
            // The discovery status is not checked. If the service or characteristic is missing,
            // setNotification does nothing and no notifications follow.
            setNotification(gatt, true);
        }
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            Log.i(TAG, "onCharacteristicChanged---characteristic=========" + characteristic.getUuid().toString());
            byte[] bytesValue = characteristic.getValue();
            // Decodes the bytes with the platform default charset. Keyword matches below compare
            // the whole payload, trailing CRLF included.
            String StringValue = new String(bytesValue);
            Log.i(TAG, "onCharacteristicChanged---bytesValue===" + StringValue);
            Log.i(TAG, "onCharacteristicChanged---bytesValue.length=========" + StringValue.length());
            // Example status frame "S\r\n1|0|2|x|5.6\r\n": splitting on CRLF gives
            // ["S","1|0|2|x|5.6"], and splitting on "|" gives 5 fields. Field 0 "1" marks the
            // paper as in, field 1 "0" sets the blood sugar type, field 2 "2" is logged, and field
            // 4 fires textOver(detectBG, "5.6").
            if (StringValue.startsWith("S" + "\r\n")) {
                String[] valuesUp = StringValue.split("\r\n"); // 用字符串方法分割
                for (int j = 0; j < valuesUp.length; j++) {
                    Log.i(TAG, "values---" + j + "===" + valuesUp[j]);
                }
                if (valuesUp.length >= 2) {
                    String[] statusValue;
                    String statusValueStr = valuesUp[1];
                    // The pipe is escaped because split takes a regular expression, and a bare "|"
                    // would split between every character.
                    statusValue = statusValueStr.split("\\|"); // 用字符串方法分割
                    for (int j = 0; j < statusValue.length; j++) {
                        Log.i(TAG, "statusValue---" + j + "===" + statusValue[j]);
                    }
                    // Frames with fewer than 5 fields are dropped entirely. Longer frames still
                    // pass each index, but only indexes 0, 1, 2 and 4 are acted on.
                    if (statusValue.length >= 5) {
                        for (int i = 0; i < statusValue.length; i++) {
                            doLayaCharaterChange(statusValue,i);
                        }

                    }
                }
            } else {
                // TextOver 之后收到的下一条数据即为检测结果
                if (isDetectOver && layaStatus == 0) {
                    detect_result = StringValue;
                    isDetectOver = false;
                    LogUtils.i(TAG, "detect_type=====" + context.getResources().getString(detect_type));
                    LogUtils.i(TAG, "detect_result=====" + detect_result);
                    callBack.textOver(detect_type, detect_result);
                }

                if (StringValue.equals("TextPaperIN" + "\r\n")) {
                    layaStatus = 0;
                    callBack.textPaperIn();
                } else if (StringValue.equals("Blood_Sugar" + "\r\n" + "6" + "\r\n")) {
                    detect_type = R.string.detectBG;
                    callBack.detect_BG();
                } else if (StringValue.equals("DropLiquid" + "\r\n")) {
                    // DropLiquid is accepted only when the current type resolves to non-empty
                    // text. Otherwise unknownType fires and layaStatus 14 blocks the coming
                    // TextOver and its result.
                    if (TextUtils.isEmpty(context.getResources().getString(detect_type))) {
                        callBack.unknownType();
                        layaStatus = 14;
                    } else {
                        callBack.dropLiquid();
                        layaStatus = 0;
                    }
                } else if (StringValue.equals("Uric_Acid" + "\r\n" + "20" + "\r\n")) {
                    detect_type = R.string.detectUA;
                    callBack.detect_UA();
                } else if (StringValue.equals("Cholesterol" + "\r\n" + "60" + "\r\n")) {
                    detect_type = R.string.detectCHOL;
                    callBack.detect_CHOL();
                } else if (StringValue.equals("TextOver" + "\r\n")) {
                    // A TextOver that arrives while layaStatus is 14 is ignored, so no result is
                    // delivered for that strip.
                    if (layaStatus == 0) {
                        isDetectOver = true;
                    }
                } else if (StringValue.equals("TextPaperOut" + "\r\n")) {
                    callBack.textPaperOut();
                    layaStatus = 0;
                } else if (StringValue.equals("ERR1" + "\r\n")) {
                    callBack.selfCheckException();
                } else if (StringValue.equals("ERR2" + "\r\n")) {
                    callBack.textPaperExpired();
                } else if (StringValue.equals("ERR3" + "\r\n")) {
                    callBack.dropBloodError();
                } else if (StringValue.equals("ERR4" + "\r\n")) {
                    callBack.systemError();
                }
            }
        }
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            Log.i(TAG, "onCharacteristicRead====characteristic===" + characteristic.getUuid());
            if (gatt != null) {
                Log.i(TAG, "onCharacteristicRead=======");
            }
        }
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            Log.i(TAG, "onCharacteristicWrite=======" + characteristic.getUuid().toString());
        }
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            Log.i(TAG, "onDescriptorWrite=======");
        }
    }

    /**
     * Set from field 0 of each status frame. Fields 1 and 2 of the same frame read it right after,
     * because the loop visits index 0 first. A field 0 other than "0" or "1" keeps the previous
     * value.
     */
    boolean isPaperIn = false;
    private String detect_result;//检测结果

    private boolean isDetectOver = false;//是否检测完成

    /**
     * Holds a string resource id, not text. Callers get the id through textOver and resolve it
     * themselves.
     */
    private int detect_type = R.string.string_empty;//检测类型

    /**
     * Called once per field index. Indexes 1 and 2 need the paper to be in, but index 4 does not.
     * Index 4 reports a result only when field 2 of the same frame is "2".
     */
    private void doLayaCharaterChange(String[] statusValue, int index) {
        switch (index) {
            case 0:
                String textPaperValue = statusValue[index];
                layaTextPaperState(textPaperValue);
                break;
            case 1:
                if (!isPaperIn) {
                    break;//试纸还未插入,不必走以下的判断
                }
                String textPaperTypeValue = statusValue[index];
                layaTextPaperType(textPaperTypeValue);
                break;
            case 2:
                if (!isPaperIn) {
                    break;//试纸还未插入,不必走以下的判断
                }
                String detectStep = statusValue[index];
                layaStep(detectStep);
                break;
            case 4:
                String detectResultValue = statusValue[index];
                if (TextUtils.equals(statusValue[2],"2")) {//测量完成
                    //检测结果以及类型回调
                    LogUtils.i(TAG, "detect_type=====" + context.getResources().getString(detect_type));
                    LogUtils.i(TAG, "detect_result=====" + detectResultValue);
                    callBack.textOver(detect_type, detectResultValue);
                }
                break;
        }
    }

    /*
        statusValue[0]
     */
    private void layaTextPaperState(String statusValue0) {
        // Values other than "0" and "1" fire no callback and leave isPaperIn unchanged.
        switch (statusValue0) {
            case "0":
                LogUtils.i(TAG, "onCharacteristicChanged====statusValue[0]====0===试纸状态：未插入");
                // Paper out is reported through deviceConnected, which tells the UI it is
                // connected and waiting for a strip.
                callBack.deviceConnected();
                isPaperIn = false;
                break;
            case "1":
                LogUtils.i(TAG, "onCharacteristicChanged====statusValue[0]====1===试纸状态：已插入");
                callBack.textPaperIn();
                isPaperIn = true;
                break;
        }
    }

    /*
        statusValue[1]
     */
    private void layaTextPaperType(String statusValue1) {
        // "2" leaves detect_type as it was, and any unlisted value sets unknown_type without a
        // callback.
        switch (statusValue1) {
            case "0":
                LogUtils.i(TAG, "onCharacteristicChanged====statusValue[1]====0===试纸类型：血糖");
                detect_type = R.string.detectBG;
                callBack.detect_BG();
                break;
            case "1":
                LogUtils.i(TAG, "onCharacteristicChanged====statusValue[1]====1===试纸类型：尿酸");
                detect_type = R.string.detectUA;
                callBack.detect_UA();
                break;
            case "2":

                break;
            case "3":
                LogUtils.i(TAG, "onCharacteristicChanged====statusValue[1]====3===试纸类型：甘油三酯");
                detect_type = R.string.detectCHOL;
                callBack.detect_CHOL();
                break;
            default:
                detect_type = R.string.unknown_type;
                break;
        }
    }

    /*
        statusValue[2]=0:设备提示滴血===1:设备正在测量==（正在倒计时）===2:设备测量完成===3:测量失败，错误的试纸
     */
    private void layaStep(String statusValue2) {
        switch (statusValue2) {
            case "0":
                LogUtils.i(TAG, "onCharacteristicChanged====statusValue[2]====0===当前步骤：等待滴血");
                // When the device asks for blood, the known strip type is sent again, so a
                // listener that missed the earlier type callback still learns it.
                callBack.waitForDropLiquid();
                if (!TextUtils.isEmpty(context.getResources().getString(detect_type))){
                    if (detect_type == R.string.detectBG) {
                        callBack.detect_BG();
                    }else if (detect_type == R.string.detectCHOL) {
                        callBack.detect_CHOL();
                    }else if (detect_type == R.string.detectUA) {
                        callBack.detect_UA();
                    }
                }

                break;
            case "1":
                LogUtils.i(TAG, "onCharacteristicChanged====statusValue[2]====1===当前步骤：测量中（正在倒计时）");
                callBack.dropLiquid();
                break;
            case "2":
                LogUtils.i(TAG, "onCharacteristicChanged====statusValue[2]====2===当前步骤：测量完成并出结果");
                break;
            case "3":
                LogUtils.i(TAG, "onCharacteristicChanged====statusValue[2]====3===当前步骤：测量失败，错误的试纸");
                callBack.detectFaild_WrongPaper();
                break;
        }
    }

    /**
     * Enables notification delivery locally and on the device, through the characteristic's CCC
     * descriptor (0x2902).
     */
    private void setNotification(BluetoothGatt gatt, boolean enable) {
        // Turning notifications on takes two steps: setCharacteristicNotification only enables
        // local delivery, and the descriptor write asks the device to send them. If the descriptor
        // is missing, only local delivery is set.
        if (gatt != null) {
            BluetoothGattCharacteristic characteristic = getYMECharacteristic();
            if (characteristic != null) {
                boolean notificationSet = gatt.setCharacteristicNotification(characteristic, enable);
                Log.i(TAG, "setNotification:" + notificationSet);
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(LayaConstant.uuidWithInt(0x2902)));
                if (descriptor != null) {
                    descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
            }
        }
    }

    private BluetoothGattCharacteristic getYMECharacteristic() {
        // Reads the service from the gatt field that startConnect stored, not from the callback's
        // gatt parameter.
        BluetoothGattService service = gatt.getService(UUID.fromString(LayaConstant.LayaServerUUID));
        if (service != null) {
            return service.getCharacteristic(UUID.fromString(LayaConstant.LayaChrUUID));
        }
        return null;
    }

    /**
     * Implemented by the caller of initMainActivity. Methods are called both from the GATT
     * callback thread and from the handler's thread.
     */
    public interface DetectCallBack{
        void textOver(int detect_type,String detect_result);
        void deviceConnected();//设备已连接
        void disconnect();//设备断开连接、检测到异常、或者停止过程中断开
        //试纸已插入
        void textPaperIn();
        void textPaperOut();
        //无法获得试纸类型
        void unknownType();
        //血糖
        void detect_BG();

        void waitForDropLiquid();

        void dropLiquid();
        //尿酸
        void detect_UA();
        //胆固醇
        void detect_CHOL();
        //未识别到试纸
        void detectFaild_WrongPaper();
        //蓝牙未打开
        void bleNotOpen();
        //蓝牙不可用
        void bluetoothError();
        //查找不到对应的设备
        void notFoundDevice();
        //查找到的设备不是所绑定的的设备
        void foundNotBondDevice();
        //绑定的设备重新查找到
        void foundAimDevice();

        void selfCheckException();
        void textPaperExpired();
        void dropBloodError();
        void systemError();
    }


    /*-----------------扫描实现方法------------------*/
    @Override
    public void scanTimeout() {
        handler.sendEmptyMessage(1);
    }
    @Override
    public void ScanResult(BluetoothDevice device) {
        // A found device cancels the scan-timeout message, so notFoundDevice is not reported for
        // this scan.
        handler.removeMessages(1);
        //判断重连设备是否是当前绑定的设备
        BleDeviceBean bindDevice = BindDeviceImp.getInstance().getBindDeviceWithType(LayaConstant.LAYA_TYPE);
        // With no bound record for the LAYA_TYPE, the MAC stays null, and the check below sends
        // neither callback and keeps scan mode.
        String bindDeviceMac = bindDevice == null ? null : bindDevice.getMacaddr();

        String confDeviceMac = device.getAddress();
        if (!TextUtils.isEmpty(confDeviceMac) && !TextUtils.isEmpty(bindDeviceMac)) {
            // Switches back to direct mode before reporting, so the next startConnect connects
            // directly. This method does not connect.
            CONNECT_MODE = LayaConstant.CONNECT_MODE_MAC;
            if (confDeviceMac.equals(bindDeviceMac)) {
                callBack.foundAimDevice();
            }else {
                callBack.foundNotBondDevice();
            }
        }
    }
    @Override
    public void bleNotOpen() {
        callBack.bleNotOpen();
    }
    @Override
    public void bluetoothError() {
        callBack.bluetoothError();
    }
    /*----------------扫描实现方法-----------------*/
    @Override
    public void disconnect() {
        // Only requests the disconnect. The close and the callBack.disconnect report happen later
        // in onConnectionStateChange.
        if (gatt != null) {
            gatt.disconnect();
        }
    }
}
