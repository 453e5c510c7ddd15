/*
 * Runs when the user confirms the end-of-form dialog. It saves the answers locally and may award
 * points. It then reloads every answer row to send into the owner's parallel arrays, sends each
 * row, and returns to the menu.
 */
package com.example.dortatec.dortatec;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Build;

class ConfirmDialogListener implements DialogInterface.OnClickListener {
    final question_answ_template_photo owner;

    ConfirmDialogListener(question_answ_template_photo owner) {
        this.owner = owner;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onClick(DialogInterface dialog, int id) {
        // The dialog is closed first so the remaining work runs with it dismissed.
        dialog.cancel();

        // Obtain the pending send flag
        ContentValues val = owner.bbdd.getpdteFlg(owner.questid);

        // Insert the answer data
        owner.bbdd.insert_answ_recv(owner.questid);

        // Obtain and award the reward
        if (val.getAsInteger("flg_soure") < 1) {
            // The 50 points are added only when flg_soure is below 1.
            owner.bbdd.add_points("Contestar Pregunta Rápida", 50, owner.no_quest);
        }

        // Obtain the new question data
        Integer countAsk = owner.bbdd.getCountAskSend(owner.questid);
        // All eight arrays are replaced with length countAsk, so they stay parallel and the old
        // contents are dropped.
        owner.ask_ids = new String[countAsk];
        owner.ask = new String[countAsk];
        owner.answ_1 = new String[countAsk];
        owner.answ_2 = new String[countAsk];
        owner.answ_3 = new String[countAsk];
        owner.answ_4 = new String[countAsk];
        owner.reply_asnw = new String[countAsk];
        owner.ind_veracity = new String[countAsk];

        // i runs from 1 to countAsk, filling slot i - 1. For example, countAsk 3 fills slots 0, 1
        // and 2. A count of 0 skips the loop and goes straight to the menu.
        for (int i = 1; countAsk >= i; i++){
            // Obtain the question information
            ContentValues ask_data = owner.bbdd.getAskNewSend(owner.questid, i);

            // Save the new question data
            owner.ask_ids[i - 1] = ask_data.getAsString("askid");
            owner.ask[i - 1] = ask_data.getAsString("no_ask");
            owner.answ_1[i - 1] = ask_data.getAsString("answ_1");
            owner.answ_2[i - 1] = ask_data.getAsString("answ_2");
            owner.answ_3[i - 1] = ask_data.getAsString("answ_3");
            owner.answ_4[i - 1] = ask_data.getAsString("answ_4");
            owner.reply_asnw[i - 1] = ask_data.getAsString("reply_answ");
            owner.ind_veracity[i - 1] = ask_data.getAsString("ind_veracity");

            // Send user data
            owner.sendDataReply(i);
        }

        // Go to the main menu
        owner.goToMenuQuest();
    }
}
