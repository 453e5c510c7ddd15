/*
 * Handles a successful Volley string response. It pulls the JSON object out of the reply and, for
 * known estado codes, shows the server's mensaje as a toast.
 */
package com.example.dortatec.dortatec;

import android.widget.Toast;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

class ResponseListener implements Response.Listener<String> {
    final question_answ_template_photo owner;

    ResponseListener(question_answ_template_photo owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(String response) {
        try {
            // Extract the json object from the response
            JSONObject responde_json = new JSONObject(response.substring(response.indexOf("{"), response.length()));
            String mensaje = null;
            String estado = responde_json.getString("estado");

            // Check the state returned by the server
            switch (Integer.parseInt(estado)) {
                // Show the message
                case 1:
                    mensaje = responde_json.getString("mensaje");
                    Toast.makeText(owner, mensaje, Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    mensaje = responde_json.getString("mensaje");
                    Toast.makeText(owner, mensaje, Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    mensaje = responde_json.getString("mensaje");
                    Toast.makeText(owner, mensaje, Toast.LENGTH_LONG).show();
                    break;
                case 4:
                    mensaje = responde_json.getString("mensaje");
                    Toast.makeText(owner, mensaje, Toast.LENGTH_LONG).show();
                    break;
                // Codes other than 1 to 4 produce no feedback.
                default:
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
