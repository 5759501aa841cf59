// Stand-in for the closed Umeng share SDK: error kinds reported to share listeners.
package com.umeng.socialize.bean;

public enum UmengErrorCode {
    NotInstall("The platform's client or SDK is not installed");

    private final String message;

    UmengErrorCode(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
