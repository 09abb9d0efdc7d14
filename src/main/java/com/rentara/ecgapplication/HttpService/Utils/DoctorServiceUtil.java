package com.rentara.ecgapplication.HttpService.Utils;

import com.rentara.ecgapplication.HttpService.DownloadSyncService.DownloadSyncService;
import com.rentara.ecgapplication.data.imp.greendao.DataManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Queues downloads of what passed between a profile and a doctor for the next sync.
 */
public class DoctorServiceUtil {

    /**
     * Only queues the request; nothing is sent until the next needDownloadSyc.
     */
    public static void addDownloadDataForUrl(String url, String ssid, String doctorId) {
        Map<String, Object> params = new HashMap<>();
        params.put("ssid", ssid);
        params.put("doctorid", doctorId);
        DownloadSyncService.instance().add(url, params);
    }

    /**
     * The rows older than those stored here.
     */
    public static void loadmoreDownloadDataForUrl(String url, String ssid, String doctorId) {
        Map<String, Object> params = new HashMap<>();
        params.put("ssid", ssid);
        params.put("doctorid", doctorId);
        // The offset is the count of rows stored under doctorId + ssid, e.g. 20 stored rows ask
        // from row 20 on. The key order matches the lookup in DnDialogCreate.
        params.put("offset", DataManager.getInstance().queryAll(url, doctorId + ssid).size());
        DownloadSyncService.instance().add(url, params);
    }
}
