// Stand-in for the closed Aliyun number-authentication SDK: a tap on a custom view of its sign-in page.
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface CustomInterface {
    void onClick(Context context);
}
