/*
 * Buffers single int samples and releases them in batches at a fixed rate. addData queues samples
 * from any thread. onResume starts a Timer whose BufferTask, on the timer's own thread, hands at
 * most readCount samples per tick to the callback. setRefreshTimes changes only timers started
 * afterwards, while onPause and onDestroy stop the timer and drop queued samples.
 */
package com.telrerex.ble.model;

import com.telrerex.ble.protocol.IDataBufferModel;
import com.telrerex.ble.protocol.IDataBufferModelCallBack;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DataBufferModel implements IDataBufferModel {
    //队列
    private ConcurrentLinkedQueue<Integer> buffers = new ConcurrentLinkedQueue<>();
    private TimerTask task;//定时器任务
    private Timer timer;//定时器
    private static final int buffer_size = 512 * 8;//缓冲区最大数量 
    private IDataBufferModelCallBack iDataBufferModelCallBack;//缓冲区数据回调
    private long time = 1000 / 30;
    private int readCount = 512 / 30 + 1;

    public DataBufferModel() {
        time = 1000 / 30;
        readCount = 512 / 30 + 1;
    }

    @Override
    public void setIDataBufferModelCallBack(IDataBufferModelCallBack iDataBufferModelCallBack) {
        this.iDataBufferModelCallBack = iDataBufferModelCallBack;
    }

    @Override
    public void addBLEDeviceSupport(int ecgLeadType) {

    }

    @Override
    public void setRefreshTimes(int times) {
        //时间等于1000/次数，因为要1秒刷times次
        time = 1000 / times;
        //一个数据刷512次，所以每次读取512/每秒的个数，每个数据都必须画上去，所以用+1
        readCount = 512 / times + 1;
    }

    @Override
    public void addData(int singleData) {
        // A sample is added while the size is at most 4096, so the queue can reach 4097; later
        // samples are discarded rather than queued.
        if (buffers.size() <= buffer_size)
            buffers.add(singleData);
    }

    @Override
    public void onResume(String mac, String name) {
        //按刷新间隔定时从缓冲区取数据
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        task = new BufferTask();
        timer = new Timer();
        // The period is read now, so a later setRefreshTimes needs another onResume to take
        // effect. The callback must already be set, because run calls it without a null check.
        timer.schedule(task, 0, time);
    }

    @Override
    public void onPause() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        buffers.clear();
    }

    @Override
    public void onDestroy() {
        onPause();//直接执行onPause即可
    }

    //每次最多取readCount个数据回调出去
    private class BufferTask extends TimerTask {
        @Override
        public void run() {
            if (buffers.size() > 0) {
                ArrayList arrayList = new ArrayList();
                int indexMax = buffers.size();
                if (indexMax > readCount) {
                    indexMax = readCount;//给buffer装满一次的数
                }

                for (int i = 0; i < indexMax; i++) {
                    arrayList.add(buffers.poll());
                }

                iDataBufferModelCallBack.dataBufferModelCallBack(arrayList);
            }
        }
    }
}
