/*
 * Tests DataBufferModel as a queue of samples that is handed to its callback in batches. Samples
 * are added with addData, delivery begins with onResume, and onPause empties the queue; each test
 * collects the batches and counts the samples delivered.
 */
package com.telrerex.ble;

import static org.junit.Assert.assertEquals;

import com.telrerex.ble.model.DataBufferModel;
import com.telrerex.ble.protocol.IDataBufferModelCallBack;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataBufferModelTest {
    private final List<List<Integer>> batches = new CopyOnWriteArrayList<>();
    private final DataBufferModel buffer = new DataBufferModel();

    /**
     * Polls every 20 ms, at most 100 times, until the count reaches expected, then waits 150 ms
     * more and counts again, so surplus samples would also be counted.
     */
    private int delivered(int expected) throws InterruptedException {
        int total = 0;
        for (int i = 0; i < 100 && total < expected; i++) {
            Thread.sleep(20);
            total = 0;
            for (List<Integer> batch : batches) total += batch.size();
        }
        Thread.sleep(150);
        total = 0;
        for (List<Integer> batch : batches) total += batch.size();
        return total;
    }

    {
        buffer.setIDataBufferModelCallBack(new IDataBufferModelCallBack() {
            @Override
            public void dataBufferModelCallBack(ArrayList<Integer> data) {
                // Each batch is stored whole, so both its size and the order of its samples can be
                // checked.
                batches.add(data);
            }
        });
    }

    @Test
    public void handsOutTheSamplesInOrderInBatchesOfTheRefreshRate() throws Exception {
        buffer.setRefreshTimes(10);
        for (int i = 0; i < 200; i++) buffer.addData(i);
        buffer.onResume("", "");
        assertEquals(200, delivered(200));
        buffer.onDestroy();
        List<Integer> all = new ArrayList<>();
        for (List<Integer> batch : batches) {
            // The cap comes from the refresh rate: 512 / 10 is 51 in integer division, plus 1
            // gives 52 samples at most per batch.
            assertEquals(true, batch.size() <= 512 / 10 + 1);
            all.addAll(batch);
        }
        // With 200 samples queued before resuming, the first batch is full, holding 52.
        assertEquals(52, batches.get(0).size());
        for (int i = 0; i < 200; i++) assertEquals(i, (int) all.get(i));
    }

    @Test
    public void pauseDropsTheBufferedSamples() throws Exception {
        for (int i = 0; i < 100; i++) buffer.addData(i);
        buffer.onPause();
        buffer.onResume("", "");
        // With expected 0 the polling loop ends at once, and only the 150 ms wait shows that
        // nothing queued before the pause is delivered.
        assertEquals(0, delivered(0));
        buffer.addData(7);
        // Samples added after the pause are still delivered.
        assertEquals(1, delivered(1));
        buffer.onDestroy();
    }
}
