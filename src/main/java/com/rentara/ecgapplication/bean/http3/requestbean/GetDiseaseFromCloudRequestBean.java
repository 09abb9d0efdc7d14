package com.rentara.ecgapplication.bean.http3.requestbean;

import java.util.List;

/** The request sending a profile's ECG samples to the cloud for disease classification. */
public class GetDiseaseFromCloudRequestBean {
    private String ssid;
    private List<Integer> ecgdata;

    /**
     * The sample list is not copied; changing it afterwards changes the request.
     */
    public GetDiseaseFromCloudRequestBean(String ssid, List<Integer> ecgdata) {
        this.ssid = ssid;
        this.ecgdata = ecgdata;
    }
}
