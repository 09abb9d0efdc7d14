package com.rentara.ecgapplication.bean;

import com.rentara.ecgapplication.bean.http3.bean.EcgvalEntity;

import java.util.List;

/** The ECG engine's result: the measured values and the symptom codes. */
public class EcgSympEngineBean {
    private EcgvalEntity ecgval;
    /**
     * Only ecgsymp has a setter; ecgval can be set only by a reflective filler such as Gson.
     */
    private List<String> ecgsymp;

    public EcgvalEntity getEcgval() {
        return ecgval;
    }

    public List<String> getEcgsymp() {
        return ecgsymp;
    }

    public void setEcgsymp(List<String> ecgsymp) {
        this.ecgsymp = ecgsymp;
    }
}
