package com.rentara.ecgapplication.utils;

import com.google.gson.JsonParseException;
import com.rentara.ecgapplication.bean.EcgDataHstory;
import com.rentara.ecgapplication.bean.http3.EcgDataBean;
import com.rentara.ecgapplication.data.greendb3.EcgData;

/**
 * Turns the stored ECG rows into the records that the screens show.
 */
public class EcgDataUtils {

    /**
     * The history row of a stored record (its data is the record's JSON); null when the data is
     * missing or not a record.
     */
    public static EcgDataHstory ecgDataTransform(EcgData ecgData) {
        try {
            // Null data makes fromJson return null, which is answered as null too.
            EcgDataBean bean = GsonUtil.buildGsonI().fromJson(ecgData.getData(), EcgDataBean.class);
            return bean == null ? null : new EcgDataHstory(bean);
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }
}
