package com.rentara.ecgapplication.bean.http3.responese;

import com.alibaba.fastjson.JSONObject;

/** The cloud disease result: result code, disease values, suspected and bad-quality flags. */
public class GetDiseaseFromCloudResponse {
    /**
     * The flags default to false when unset, so an absent flag reads as not suspected and of good
     * quality.
     */
    private int resultcode;
    /**
     * This may be null, so check resultcode before reading it.
     */
    private JSONObject data;
    private boolean suspected_flag;
    private boolean bad_quality;

    public int getResultcode() {
        return resultcode;
    }

    public JSONObject getData() {
        return data;
    }

    public boolean isSuspected_flag() {
        return suspected_flag;
    }

    public boolean isBad_quality() {
        return bad_quality;
    }
}
