package com.rentara.ecgapplication.event;

import com.rentara.ecgapplication.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the user events of the app; only the ids registered by registerAll are counted.
 */
public class IKEventManager {
    /**
     * Volatile, so the double-checked lazy init below never hands out a half-built instance.
     */
    private static volatile IKEventManager event;
    private static final String[] EVENT_IDS = {"login", "register", "ForgetPassWord", "DetectError",
            "ChangeTestTime40s", "ChangeTestTime60s", "ChangeTestTime120s", "ChangeTestTime240s",
            "DetectOnce", "ChangeDetector", "addHealthRecord"};
    private final Map<String, Integer> counts = new HashMap<>();

    public static IKEventManager getEvent() {
        if (event == null) {
            synchronized (IKEventManager.class) {
                if (event == null) {
                    event = new IKEventManager();
                }
            }
        }
        return event;
    }

    public synchronized void registerAll() {
        for (String id : EVENT_IDS) {
            // Ids already present keep their counts, so calling registerAll again never resets
            // them to zero.
            if (!counts.containsKey(id)) {
                counts.put(id, 0);
            }
        }
    }

    public synchronized void event(String id) {
        Integer count = counts.get(id);
        // An unregistered id, including any event sent before registerAll, is only logged and is
        // not added.
        if (count == null) {
            LogUtils.i("IKEventManager", "unregistered event " + id);
            return;
        }
        counts.put(id, count + 1);
    }
}
