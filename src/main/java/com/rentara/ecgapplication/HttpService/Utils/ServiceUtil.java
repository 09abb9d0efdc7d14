package com.rentara.ecgapplication.HttpService.Utils;

import com.rentara.ecgapplication.HttpService.DownloadSyncService.DownloadSyncService;
import com.rentara.ecgapplication.data.imp.greendao.DataManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Queues downloads of a profile's lists for the next sync.
 */
public class ServiceUtil {

    /**
     * Only queues the request; it goes out at the next sync.
     */
    public static void addDownloadDataForUrl(String url, String ssid) {
        Map<String, Object> params = new HashMap<>();
        params.put("ssid", ssid);
        DownloadSyncService.instance().add(url, params);
    }

    /**
     * The next count rows, older than those stored here.
     */
    public static void loadmoreDownloadDataForUrl(String url, String ssid, int count) {
        Map<String, Object> params = new HashMap<>();
        params.put("ssid", ssid);
        params.put("count", count);
        // The offset counts rows already stored for the ssid, e.g. 30 stored with count 10 asks
        // for rows 30 to 39.
        params.put("offset", DataManager.getInstance().queryAll(url, ssid).size());
        DownloadSyncService.instance().add(url, params);
    }
}
