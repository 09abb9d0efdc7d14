/*
 * Plain mutable holder for one history list row: an int typeImg plus four strings (result,
 * detection time, value, type). Each field has a getter and setter with no checks.
 */
package com.rentara.ecgapplication.ui.fragment.laya;

public class LayaHistoryListDataBean {
    /**
     * Stays 0, and the strings stay null, until their setters are called; nothing here fills
     * defaults.
     */
    private int typeImg;
    private String result; //结果
    private String detectTime; //检测时间
    private String value; //数值
    private String type; //标识或类型

    public int getTypeImg() {
        return typeImg;
    }

    public void setTypeImg(int typeImg) {
        this.typeImg = typeImg;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getDetectTime() {
        return detectTime;
    }

    public void setDetectTime(String detectTime) {
        this.detectTime = detectTime;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
