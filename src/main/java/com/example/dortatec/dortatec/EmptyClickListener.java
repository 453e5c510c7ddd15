/*
 * Click handler tied to an answer_results screen whose onClick does nothing, so attaching it gives
 * a view a listener with no effect.
 */
package com.example.dortatec.dortatec;

import android.view.View;

class EmptyClickListener implements View.OnClickListener {

    final answer_results activity;

    EmptyClickListener(answer_results activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

    }
}
