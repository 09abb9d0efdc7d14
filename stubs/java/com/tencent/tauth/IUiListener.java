// Stand-in for the QQ open SDK (not served by any registry here): result listener for QQ calls.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
