package com.rentara.ecgapplication.bean.http3.responese;

/**
 * The server's answer: a result code (0 is success), its message and the data.
 */
public class HttpBaseResponse {
    private int resultcode;
    private String message;
    private Object data;

    /**
     * A response built this way keeps data null; it carries only a code and a message.
     */
    public HttpBaseResponse(int resultcode, String message) {
        this.resultcode = resultcode;
        this.message = message;
    }

    public int getResultcode() {
        return resultcode;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
