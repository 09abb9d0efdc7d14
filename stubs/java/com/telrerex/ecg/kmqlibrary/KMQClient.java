// Stand-in for the KMQ library (an MQTT client, not served by any registry here): no broker and
// no network; it only routes messages handed to deliver() to the registered callback.
package com.telrerex.ecg.kmqlibrary;

public class KMQClient {
    private static volatile KMQClient instance;

    private volatile KMQMsgCbkInterface callback;

    private KMQClient() {
    }

    public static KMQClient getInstance() {
        if (instance == null) {
            synchronized (KMQClient.class) {
                if (instance == null) {
                    instance = new KMQClient();
                }
            }
        }
        return instance;
    }

    public void setKMQMsgCbkInterface(KMQMsgCbkInterface cbk) {
        this.callback = cbk;
    }

    public KMQMsgCbkInterface getKMQMsgCbkInterface() {
        return callback;
    }

    public void deliver(String topic, String message) {
        KMQMsgCbkInterface cbk = callback;
        if (cbk != null) {
            cbk.onMessageArrived(topic, message);
        }
    }

    public interface KMQMsgCbkInterface {
        void onMessageArrived(String topic, String message);

        void onConnectionLost(Throwable cause);
    }
}
