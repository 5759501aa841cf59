package com.BraroTra.ZWCAD.Client.Net;

import com.BraroTra.ZWCAD.Utilities.ZWError;

import org.json.JSONObject;

/**
 * Each link receives at most one of these callbacks, posted through the runnable processer.
 */
public interface ZWSessionLinkListener {
    void onFailure(ZWError error);

    void onSuccess(JSONObject response);
}
