/*
 * A Volley POST-style string request that sends one stored answer row for the user. Its form
 * parameters are taken from the owner's parallel arrays at position index - 1.
 */
package com.example.dortatec.dortatec;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class AnswerRequest extends StringRequest {
    final question_answ_template_photo owner;
    final Integer index;

    AnswerRequest(question_answ_template_photo owner, int method, String url, Response.Listener listener, Response.ErrorListener errorListener, Integer index) {
        super(method, url, listener, errorListener);

        this.owner = owner;
        this.index = index;
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        // Volley calls getParams when it builds the body. The owner's arrays are therefore read at
        // send time, not when the request is built.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("questid", owner.questid);
        params.put("user_email", owner.user_email);
        // index is 1-based: index 1 reads element 0 of every array. Index 0, or a value above the
        // array length, throws ArrayIndexOutOfBoundsException.
        params.put("askid", owner.ask_ids[index - 1]);
        params.put("no_ask", owner.ask[index - 1]);
        params.put("answ_1", owner.answ_1[index - 1]);
        params.put("answ_2", owner.answ_2[index - 1]);
        params.put("answ_3", owner.answ_3[index - 1]);
        params.put("answ_4", owner.answ_4[index - 1]);
        params.put("reply_answ", owner.reply_asnw[index - 1]);
        params.put("ind_veracity", owner.ind_veracity[index - 1]);

        return params;
    }
}
