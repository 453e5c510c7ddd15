/*
 * Click handler for the next button of answer_results: it reopens that screen at the following
 * question, or returns to the question list once the current ask id equals numAskid.
 */
package com.example.dortatec.dortatec;

import android.content.Intent;
import android.view.View;

class NextClickListener implements View.OnClickListener {

    final Integer numAskid;
    final answer_results activity;

    NextClickListener(answer_results activity, Integer numAskid) {
        this.numAskid = numAskid;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        /* Acción next */
        Intent i = new Intent(activity, answer_results.class);

        // This is a string comparison: with numAskid 5 and a current askid of "5", the user is on
        // the last question.
        if(answer_results.getCurrentAskId(activity).equals(numAskid.toString()) ){

            /* Volvemos a las encuestas */
            activity.goToQuestions();

        }
        else {
            // An askid of "3" becomes "4", and questid is carried over so the same survey stays
            // open.
            i.putExtra("askid", String.valueOf(Integer.parseInt(answer_results.getCurrentAskId(activity)) + 1));
            i.putExtra("questid", answer_results.getQuestId(activity));

            activity.startActivity(i);
            // Passing 0, 0 removes the transition animation, so the jump looks like an in-place
            // update.
            activity.overridePendingTransition(0, 0);
        }

    }

}
