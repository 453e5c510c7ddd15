/*
 * A string request for relogin whose form body carries only the activity's email, under the key
 * "user_email".
 */
package com.example.dortatec.dortatec;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class ReloginRequest extends StringRequest {
    final loginActivity activity;

    ReloginRequest(final loginActivity activity, int requestMethod, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(requestMethod, url, listener, errorListener);
        this.activity = activity;
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        // Volley calls getParams when it builds the request body, so activity.email is read at
        // send time and must already be set.
        Map<String, String> params = new HashMap<>();
        params.put("user_email", activity.email);
        return params;

    }
}
