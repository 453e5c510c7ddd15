/*
 * Volley error callback for relogin requests: it shows the error text in a long toast on the login
 * activity, then hides the progress dialog it was given.
 */
package com.example.dortatec.dortatec;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ReloginErrorListener implements Response.ErrorListener {
    final loginActivity activity;
    final ProgressDialog pDialog;

    ReloginErrorListener(final loginActivity activity, final ProgressDialog dialog) {
        this.activity = activity;
        pDialog = dialog;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(activity, error.toString(), Toast.LENGTH_LONG).show();
        pDialog.hide();
    }
}
