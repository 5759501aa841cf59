/*
 * Base for clients that sign in through an AuthFlow. Its shared helper turns a failed response
 * body into an ErrorInfo result for the FileOperation that is waiting on it.
 */
package com.BraroTra.ZWCAD.Client;

import app.error.ErrorInfo;

import oauth.AuthFlow;

import app.fileops.FileOperation;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ZWOAuthClient extends ZWClient
{
    private static final long serialVersionUID = 1L;
    
    /**
     * A null or non-JSON body reports the fixed error code 13. Otherwise the flow's parseError
     * reads the JSON together with the original error. Declared final, so subclasses cannot
     * override it.
     */
    public final void handleStringOnFailure(String a_Content, Throwable a_Error, FileOperation a_Operation, AuthFlow a_Flow)
    {
        if (a_Content == null)
        {
            a_Operation.onResult(ErrorInfo.fromCode(13));
            return;
        }
        JSONObject jsonContent;
        try
        {
            jsonContent = new JSONObject(a_Content);
        }
        catch (JSONException e)
        {
            a_Operation.onResult(ErrorInfo.fromCode(13));
            return;
        }
        a_Operation.onResult(a_Flow.parseError(a_Error, jsonContent));
    }
}
