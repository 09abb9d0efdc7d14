/*
 * Holds the result codes the app checks and their display messages. initHttpCode must run with a
 * Context before getMsg, because the table starts empty and is filled from string resources.
 * getMsg falls back to the network-error text plus the code for any code it does not know.
 */
package com.rentara.ecgapplication.app;

import android.content.Context;
import android.util.SparseArray;

import com.rentara.ecgapplication.R;

/**
 * Messages for the server's result codes, for answers that bring none of their own.
 */
public class URLCODE {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_NETWORK_ERROR = -1;
    public static final int CODE_TOKEN_ERROR = -10005;
    /**
     * SparseArray maps int keys without boxing. Negative codes such as -1 and -10005 work as keys.
     */
    private static final SparseArray<String> CODES = new SparseArray<>();

    public static void initHttpCode(Context context) {
        CODES.put(CODE_SUCCESS, context.getString(R.string.http_code_success));
        CODES.put(CODE_NETWORK_ERROR, context.getString(R.string.http_code_network_error));
        CODES.put(CODE_TOKEN_ERROR, context.getString(R.string.http_code_token_error));
    }

    public static String getMsg(int code) {
        String msg = CODES.get(code);
        // An unknown code, such as 500, gives the network-error text followed by " (500)". Before
        // initHttpCode has run, the text part is "null".
        return msg != null ? msg : CODES.get(CODE_NETWORK_ERROR) + " (" + code + ")";
    }
}
