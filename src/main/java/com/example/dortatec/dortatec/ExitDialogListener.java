/*
 * Dialog button handler that leaves an answer_results screen for loginActivity, passing the extra
 * EXIT set to true.
 */
package com.example.dortatec.dortatec;

import android.content.DialogInterface;
import android.content.Intent;

class ExitDialogListener implements DialogInterface.OnClickListener {

    final answer_results activity;

    ExitDialogListener(answer_results activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int id) {

        Intent intent = new Intent(activity, loginActivity.class);
        // CLEAR_TOP finishes any activities above an existing loginActivity in the task instead of
        // stacking a new one on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXIT", true);
        activity.startActivity(intent);
    }
}
