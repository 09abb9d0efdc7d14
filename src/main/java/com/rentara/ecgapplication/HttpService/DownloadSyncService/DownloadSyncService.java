/*
 * Brings the local tables up to date with the server. needDownloadSyc first sends pending uploads.
 * It then queues the user's lists that have never come down, and drains one shared queue of {url,
 * params, first-download key} entries through download. download posts each request, stores the
 * returned rows and announces the url on the RxBus. When the profile list arrives, each profile's
 * own lists are queued into the same queue. The same loop then drains them. A first-download key
 * is recorded only after its list succeeds.
 */
package com.rentara.ecgapplication.HttpService.DownloadSyncService;

import com.rentara.ecgapplication.HttpService.Utils.DownDataUtil;
import com.rentara.ecgapplication.HttpService.Utils.ServiceRequestUtil;
import com.rentara.ecgapplication.HttpService.manager.HttpServiceManager;
import com.rentara.ecgapplication.app.ECGApplication;
import com.rentara.ecgapplication.app.URLCODE;
import com.rentara.ecgapplication.bean.http3.SsProfileBean;
import com.rentara.ecgapplication.bean.http3.responese.HttpBaseResponse;
import com.rentara.ecgapplication.data.imp.greendao.DataManager;
import com.rentara.ecgapplication.ui.rx.RxBus;
import com.rentara.ecgapplication.utils.GsonUtil;
import com.rentara.ecgapplication.utils.SsUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Syncs the local tables with the server: sends the queued changes, then downloads the queued
 * lists, stores their rows and posts each list's key on the RxBus. Until a user's or a profile's
 * lists have come once, each sync queues them.
 */
public class DownloadSyncService {
    private static final String[] USER_LISTS = {DataManager.SS_PROFILE_LIST, DataManager.DOCTOR_LIST,
            DataManager.DIAGNOSIS_DIALOG_LIST, DataManager.BIND_DEVICE_LIST};
    private static final String[] PROFILE_LISTS = {DataManager.SS_DOCTOR_LIST, DataManager.ECG_DATA_LIST,
            DataManager.SS_NIBP_DATA_LIST};
    private static volatile DownloadSyncService instance;
    /**
     * Each entry is {url, params, key}, and key is null for requests queued through add. The queue
     * is concurrent, so other threads can add entries while a sync is draining it.
     */
    private final ConcurrentLinkedQueue<Object[]> queue = new ConcurrentLinkedQueue<>();

    public static DownloadSyncService instance() {
        if (instance == null) {
            synchronized (DownloadSyncService.class) {
                if (instance == null) {
                    instance = new DownloadSyncService();
                }
            }
        }
        return instance;
    }

    public void add(String url, Map<String, Object> params) {
        // The null key means that a failed request is simply dropped and nothing is recorded on
        // success.
        queue.add(new Object[]{url, params, null});
    }

    /**
     * Blocking: runs on a worker thread.
     */
    public synchronized void needDownloadSyc() {
        DataManager.getInstance().flushUploads();
        addFirstDownloads(ECGApplication.getSPUID(), USER_LISTS, Collections.<String, Object>emptyMap());
        Object[] request;
        // The loop runs until the queue is empty, so entries added during the drain are fetched in
        // this same call. These include profile lists queued by download and entries added by
        // other threads.
        while ((request = queue.poll()) != null) {
            // A failed first download leaves its key unset, so getFirstDown still answers true and
            // the next sync queues the list again.
            if (download((String) request[0], (Map<String, Object>) request[1]) && request[2] != null) {
                DownDataUtil.setNoFirstDown((String) request[2]);
            }
        }
    }

    private void addFirstDownloads(String id, String[] urls, Map<String, Object> params) {
        for (String url : urls) {
            // The key is the id followed by the url, so the same list is tracked separately for
            // each user id or profile id.
            String key = DownDataUtil.getFirstDownKey(id, url);
            if (DownDataUtil.getFirstDown(key)) {
                queue.add(new Object[]{url, params, key});
            }
        }
    }

    /**
     * False when the server did not answer the list.
     */
    private boolean download(String url, Map<String, Object> params) {
        // The server action is the text after the last '/'. For example, "x/y/list" posts to
        // action "list". A url without '/' gives index -1 + 1 = 0, so the whole url is used.
        HttpBaseResponse response = HttpServiceManager.getInstance().post(url.substring(url.lastIndexOf('/') + 1), params);
        if (response.getResultcode() != URLCODE.CODE_SUCCESS) {
            // Only a token-error code has an effect here, which is ending the session. Every
            // non-success code, including the network error from post, makes the download return
            // false.
            ServiceRequestUtil.checkCodeWhenTokenError(String.valueOf(response.getResultcode()));
            return false;
        }
        // The data must be a JSON array, because Gson's getAsJsonArray throws
        // IllegalStateException for any other element.
        DataManager.getInstance().saveDownloaded(url, GsonUtil.buildGsonI().toJsonTree(response.getData()).getAsJsonArray());
        if (DataManager.SS_PROFILE_LIST.equals(url)) {
            // The users are refreshed first, so getAllUser returns the profiles that were just
            // stored.
            SsUtil.getInstance().updateAllUser();
            for (SsProfileBean profile : SsUtil.getInstance().getAllUser()) {
                Map<String, Object> ssid = new HashMap<>();
                ssid.put("ssid", profile.getSsid());
                // Each profile's lists are posted with its ssid and are keyed by that ssid, so a
                // newly added profile gets its first download even when older ones are done.
                addFirstDownloads(profile.getSsid(), PROFILE_LISTS, ssid);
            }
        }
        // The url serves as both the event tag and the payload, so subscribers listen per list.
        RxBus.getInstance().post(url, url);
        return true;
    }
}
