/*
 * Builds each request from a path under the team API root, adds a bearer header when a user is
 * signed in, and sends it through ZWHttpClient. Answers come back through one of two handlers.
 * jsonHandler parses the text and hands a JSONObject to a JsonResponseCallback. textHandler checks
 * the same text for a refusal and otherwise passes it unchanged to a ResponseCallback. In both, a
 * 401 status becomes an expired-login error and other transport failures become a timeout or an
 * unhandled error.
 */
package com.BraroTra.ZWCAD.Utilities;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.loopj.android.http.ZWHttpClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.SocketTimeoutException;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the vendor's team server: teams, their records and the notes on shared PDFs. It is
 * reached on the same host as CadPocketsApiManager, with the signed-in user's token. JSON answers
 * with a state of 0 or below come back as a ServerError carrying the server's code.
 */
public class ApiClient {

    /**
     * A successful answer arrives with a null error. A refusal sets both arguments, and a parse or
     * transport failure sets only the error.
     */
    public interface JsonResponseCallback {
        void onResponse(JSONObject json, ServerError error);
    }

    /**
     * For answers that are text (records, comments): the text comes to onResponse(String), a
     * failure to onResponse(JSONObject) with the error.
     */
    public interface ResponseCallback {
        /**
         * The defaults forward to onStringResponse and onJsonResponse, so an implementer may
         * override either the overloaded pair or the two named methods.
         */
        default void onResponse(String body, ServerError error) {
            onStringResponse(body, error);
        }

        default void onResponse(JSONObject json, ServerError error) {
            onJsonResponse(json, error);
        }

        default void onStringResponse(String body, ServerError error) {
        }

        default void onJsonResponse(JSONObject json, ServerError error) {
        }
    }

    private static ApiClient instance = null;

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Each path is relative to the team API root, so "note/detail" becomes the host followed by
     * /api/team/note/detail.
     */
    private static String url(String path) {
        return CadPocketsApiManager.getCadPocketsHost() + "/api/team/" + path;
    }

    private static Header[] headers() {
        ZWCPUserManager user = ZWCPUserManager.getInstance();
        // With no signed-in user or no token, null is returned and the request carries no
        // Authorization header.
        if (!user.isLogined() || user.getAccessToken() == null) {
            return null;
        }
        return new Header[]{new BasicHeader("Authorization", "Bearer " + user.getAccessToken())};
    }

    static ServerError transportError(Throwable throwable) {
        // Only a SocketTimeoutException maps to RequestTimeOut, and any other throwable, including
        // null, maps to UnhandledException.
        return ServerError.fromType(throwable instanceof SocketTimeoutException
                ? ZWErrorType.RequestTimeOut : ZWErrorType.UnhandledException);
    }

    static void deliverJson(String body, JsonResponseCallback callback) {
        JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (JSONException | NullPointerException e) {
            // A body that is null or is not a JSON object gives WrongServerErrorType with no JSON.
            callback.onResponse(null, ServerError.fromType(ZWErrorType.WrongServerErrorType));
            return;
        }
        // A refusal needs all three: a state key, a state of 0 or below, and a code. For example,
        // {"state":0,"code":12} becomes a ServerError with code 12, while {"state":0} alone counts
        // as success.
        if (json.has("state") && json.optInt("state") <= 0 && json.has("code")) {
            int code = json.optInt("code");
            // The description comes from the known error for that code, while the error keeps the
            // code exactly as the server sent it.
            ZWError known = ZWError.getErrorByType(code);
            callback.onResponse(json, new ServerError(code, known.getDescriptionId()));
            return;
        }
        callback.onResponse(json, null);
    }

    private TextHttpResponseHandler jsonHandler(final JsonResponseCallback callback) {
        return new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String body) {
                deliverJson(body, callback);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String body, Throwable throwable) {
                // Any failure status other than 401 is reported by its throwable, not by its
                // status, and the body is dropped.
                callback.onResponse(null, statusCode == 401 ? ServerError.fromType(ZWErrorType.AuthenticateExpired)
                        : transportError(throwable));
            }
        };
    }

    private TextHttpResponseHandler textHandler(final ResponseCallback callback) {
        return new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final String body) {
                // A refusal comes as the error; any other answer is the text asked for.
                deliverJson(body, new JsonResponseCallback() {
                    @Override
                    public void onResponse(JSONObject json, ServerError error) {
                        // Only a refusal has both arguments set. A parse failure has json null, so
                        // text that is not JSON still counts as success and goes out unchanged.
                        if (json != null && error != null) {
                            callback.onResponse(json, error);
                        } else {
                            callback.onResponse(body, null);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String body, Throwable throwable) {
                // The cast selects the JSONObject overload, because a bare null would be ambiguous
                // between the two onResponse methods.
                callback.onResponse((JSONObject) null, statusCode == 401
                        ? ServerError.fromType(ZWErrorType.AuthenticateExpired) : transportError(throwable));
            }
        };
    }

    private void postJson(String path, RequestParams params, JsonResponseCallback callback) {
        ZWHttpClient.getInstance().post(url(path), headers(), params, null, jsonHandler(callback));
    }

    private void getText(String path, RequestParams params, ResponseCallback callback) {
        ZWHttpClient.getInstance().get(url(path), params, headers(), textHandler(callback));
    }

    // ---- teams

    public void getTeamList(RequestParams params, JsonResponseCallback callback) {
        postJson("list", params, callback);
    }

    public void createTeam(RequestParams params, JsonResponseCallback callback) {
        postJson("create", params, callback);
    }

    public void getTeamSetting(RequestParams params, JsonResponseCallback callback) {
        postJson("setting", params, callback);
    }

    /**
     * The team's newest messages, as the server's text.
     */
    public void getMessageList(RequestParams params, ResponseCallback callback) {
        getText("messages", params, callback);
    }

    /**
     * One page of the team's records (who did what to which drawing), as the server's text.
     */
    public void fetchRecords(RequestParams params, ResponseCallback callback) {
        getText("records", params, callback);
    }

    // ---- notes on shared PDFs

    public void getNoteDetail(RequestParams params, JsonResponseCallback callback) {
        postJson("note/detail", params, callback);
    }

    public void getComments(RequestParams params, ResponseCallback callback) {
        getText("note/comments", params, callback);
    }

    public void addComment(RequestParams params, JsonResponseCallback callback) {
        postJson("note/comment/add", params, callback);
    }

    /**
     * paramName names the field that changes; params carry the note and the value.
     */
    public void updateNoteState(RequestParams paramName, RequestParams params, JsonResponseCallback callback) {
        updateNoteParam(paramName, params, callback);
    }

    public void updateNoteParam(RequestParams paramName, RequestParams params, JsonResponseCallback callback) {
        // RequestParams.toString() yields key=value pairs, so the changed field goes in the query
        // string (for example note/update?state=2) while params go in the post body. A null
        // paramName sends no query.
        String query = paramName == null ? "" : "?" + paramName.toString();
        ZWHttpClient.getInstance().post(url("note/update") + query, headers(), params, null, jsonHandler(callback));
    }

    public void assignMember(RequestParams params, JsonResponseCallback callback) {
        postJson("note/assign", params, callback);
    }

    /**
     * Uploads an image for a comment; the answer names its web address ("webUrl").
     */
    public void uploadFile(String filePath, String fileName, JsonResponseCallback callback) {
        RequestParams params = new RequestParams();
        try {
            // The part is always labelled image/jpeg, whatever the file holds.
            params.put("file", new File(filePath), "image/jpeg", fileName);
        } catch (FileNotFoundException e) {
            // A missing file is reported through the callback at once, and no request is sent.
            callback.onResponse(null, ServerError.fromType(ZWErrorType.FileNotExist));
            return;
        }
        ZWHttpClient client = ZWHttpClient.getInstance();
        TextHttpResponseHandler handler = jsonHandler(callback);
        // The multipart body is built from params with the same handler that receives the answer.
        client.post(url("upload"), headers(), client.paramsToEntity(params, handler), null, handler);
    }
}
