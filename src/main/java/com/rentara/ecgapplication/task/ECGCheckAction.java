package com.rentara.ecgapplication.task;

import android.os.Handler;

/**
 * Shows a prompt: hands its TaskMsg to the screen's handler as message 9999.
 */
public class ECGCheckAction implements Runnable {
    public static final int MSG_SHOW = 9999;
    private final TaskMsg taskMsg;
    private final Handler handler;

    public ECGCheckAction(TaskMsg taskMsg, Handler handler) {
        this.taskMsg = taskMsg;
        this.handler = handler;
    }

    @Override
    public void run() {
        // This can run on any thread. The prompt is handled on the handler's own thread, under
        // what == MSG_SHOW.
        handler.sendMessage(handler.obtainMessage(MSG_SHOW, taskMsg));
    }
}
