/*
 * Click handler for the previous button of answer_results: it reopens that screen at the preceding
 * question, or shows a toast when already on question one.
 */
package com.example.dortatec.dortatec;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

class PreviousClickListener implements View.OnClickListener {

    final answer_results activity;

    PreviousClickListener(answer_results activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        /* Acción previous */
        Intent i = new Intent(activity, answer_results.class);

        // Ask ids start at "1", so there is nothing before it.
        if(answer_results.getCurrentAskId(activity).equals("1") ){
            Toast.makeText(activity.getApplicationContext(), "No puedes retroceder más", Toast.LENGTH_LONG).show();
        }
        else {
            // An askid of "4" becomes "3"; parseInt throws if the current id is not numeric.
            i.putExtra("askid", String.valueOf(Integer.parseInt(answer_results.getCurrentAskId(activity)) - 1));
            i.putExtra("questid", answer_results.getQuestId(activity));

            activity.startActivity(i);
            activity.overridePendingTransition(0, 0);
        }

    }

}
