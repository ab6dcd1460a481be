// Replacement for the HTTP helper's listener (no registry serves the helper): the answer of one
// request, on the main thread.
package com.linekong.okhttp;

import org.json.JSONObject;

public interface HttpListener {
    void onSuccess(JSONObject result);

    void onFailure(String error);
}
