/*
 * Dialog button handler that opens the questions menu screen from the owning activity.
 */
package com.example.dortatec.dortatec;

import android.content.DialogInterface;
import android.content.Intent;

class MenuDialogListener implements DialogInterface.OnClickListener {
    final question_answ_template_photo owner;

    MenuDialogListener(question_answ_template_photo owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Go to the questions menu
        Intent intent = new Intent(owner, questions_menu.class);
        // No finish() call or intent flags are used here.
        owner.startActivity(intent);
    }
}
