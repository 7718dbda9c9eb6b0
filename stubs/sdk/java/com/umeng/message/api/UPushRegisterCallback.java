// Stand-in for Umeng push's UPushRegisterCallback: the result of registering this device.
package com.umeng.message.api;

public interface UPushRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String errCode, String errDesc);
}
