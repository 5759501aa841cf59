// Stand-in for the closed Aliyun number-authentication SDK: taps on the controls of its sign-in page.
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String jsonString);
}
