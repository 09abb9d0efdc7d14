/*
 * Passes each message that the KMQ client delivers to RxBus, posting the payload string with the
 * topic as the event name, so any subscriber to that topic receives it. A lost connection is only
 * logged. The one shared instance is made on first use.
 */
package com.rentara.ecgapplication.mqtt;

import com.rentara.ecgapplication.ui.rx.RxBus;
import com.rentara.ecgapplication.utils.LogUtils;
import com.telrerex.ecg.kmqlibrary.KMQClient;

/**
 * Hands each MQTT message on to the app as an RxBus event named by its topic.
 */
public class MqttMessageCallBack implements KMQClient.KMQMsgCbkInterface {
    private static volatile MqttMessageCallBack instance;

    public static MqttMessageCallBack getInstance() {
        // The volatile field lets this unlocked check see only a fully built instance, and the
        // locked second check stops two threads from each making one.
        if (instance == null) {
            synchronized (MqttMessageCallBack.class) {
                if (instance == null) {
                    instance = new MqttMessageCallBack();
                }
            }
        }
        return instance;
    }

    @Override
    public void onMessageArrived(String topic, String message) {
        RxBus.getInstance().post(topic, message);
    }

    @Override
    public void onConnectionLost(Throwable cause) {
        LogUtils.i("MqttMessageCallBack", "connection lost: " + cause);
    }
}
