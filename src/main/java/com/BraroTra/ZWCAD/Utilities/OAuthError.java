package com.BraroTra.ZWCAD.Utilities;

import app.error.ErrorInfo;

/**
 * Why a cloud drive's task failed, as ErrorInfo describes it.
 */
public class OAuthError extends ErrorInfo {

    public OAuthError(int code, int messageResId) {
        super(code, messageResId);
    }

    public static OAuthError from(ErrorInfo error) {
        return new OAuthError(error.getCode(), error.getMessageResId());
    }
}
