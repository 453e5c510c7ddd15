/*
 * Shows any Volley request failure to the user as a long toast on the owning screen.
 */
package com.example.dortatec.dortatec;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ErrorResponseListener implements Response.ErrorListener {
    final question_answ_template_photo owner;

    ErrorResponseListener(question_answ_template_photo owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Only the error's toString text is shown. No retry or state change happens.
        Toast.makeText(owner, error.toString(), Toast.LENGTH_LONG).show();
    }
}
