package com.rentara.ecgapplication.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler on the main thread that hands each message to its screen.
 */
public class UIHandler extends Handler {

    public interface IHandler {
        void handleMessage(Message msg);
    }

    private IHandler owner;

    public UIHandler(IHandler owner) {
        // This is always the main looper, whatever thread builds the handler.
        super(Looper.getMainLooper());
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // The field is read once, so the null check and the call see the same owner even if
        // clear() runs in between.
        IHandler current = owner;
        if (current != null) {
            current.handleMessage(msg);
        }
    }

    public void send(int what) {
        sendEmptyMessage(what);
    }

    public void send(int what, Object obj) {
        sendMessage(obtainMessage(what, obj));
    }

    public void send(int what, long delayMillis) {
        sendEmptyMessageDelayed(what, delayMillis);
    }

    /**
     * Drops the pending messages and the screen; nothing is handled after this.
     */
    public void clear() {
        // A null token removes every pending callback and message of this handler.
        removeCallbacksAndMessages(null);
        owner = null;
    }
}
