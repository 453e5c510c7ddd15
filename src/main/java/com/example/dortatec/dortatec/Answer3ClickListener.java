/*
 * Records the third answer choice. It colours the button, saves its label and response time for
 * the current questid and askid, and then either shows the end-of-form dialog or steps to the next
 * question on the owner.
 */
package com.example.dortatec.dortatec;

import android.view.View;
import android.widget.Button;

import java.text.SimpleDateFormat;
import java.util.Date;

class Answer3ClickListener implements View.OnClickListener {
    final question_answ_template_photo owner;
    final SimpleDateFormat dateFormat;
    final Button button;
    final String timeBeforeClick;

    Answer3ClickListener(question_answ_template_photo owner, SimpleDateFormat dateFormat, Button button, String timeBeforeClick) {
        this.owner = owner;
        this.dateFormat = dateFormat;
        this.button = button;
        this.timeBeforeClick = timeBeforeClick;
    }

    @Override
    public void onClick(View v) {
        // Obtain the time after the click
        Date afterClick = new Date();
        // This is paired with the constructor's timeBeforeClick so owner.diferenciaFechas can
        // produce the time spent on this question.
        String timeAfterClick = dateFormat.format(afterClick);

        // Color the selection
        button.setBackgroundResource(R.color.answer_push);

        // Save the answer data
        owner.bbdd.Update_Answ_RecvOne(owner.questid, button.getText().toString(), owner.askid, owner.diferenciaFechas(timeBeforeClick, timeAfterClick));

        // Finish on the last question, otherwise go to the next one
        if (owner.askid == owner.quest_answ_total)
            owner.alertFormElements();
        else {
            // When askid equals quest_answ_total, the first branch runs and askid is left
            // unchanged. Otherwise it goes up by one before the screen is rebuilt.
            owner.askid++;
            owner.goToNextQuestion();
        }
    }
}
