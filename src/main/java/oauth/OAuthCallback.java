package oauth;

import app.error.ErrorInfo;

import org.json.JSONObject;

/**
 * Each start of a flow receives at most one of these callbacks, posted through the task queue.
 */
public interface OAuthCallback {
    void onError(ErrorInfo error);

    void onSuccess(JSONObject response);
}
