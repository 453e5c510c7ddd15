/*
 * Pages through the questions of a questionnaire, one question per screen. Each screen reads the
 * questionnaire id, direction, 1-based question index and total from its Intent, loads that
 * question's row from databaseManager, and fills the question and four answer buttons. For
 * received questionnaires the chosen reply is highlighted. The arrow images move between questions
 * by starting a new instance of this same activity with askid shifted by one and the other extras
 * forwarded. Stepping left stops at 1 with a toast, and stepping right past the total opens
 * questions_menu.
 */
package com.dortatec.dortatec.dortatec;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

public class view_question_answ_template extends Activity {
    /**
     * askid is the 1-based position of the shown question. It and quest_answ_total both default to
     * 1, so a launch without them is treated as a one-question questionnaire whose first page is
     * also its last.
     */
    public Integer askid;
    public Integer quest_answ_total;
    public String no_quest;
    public String questid;
    public String source;
    public databaseManager bbdd;
    public ContentValues row;
    public ContentValues row_one;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_question_answers);
        final Button button_ask= (Button)findViewById(R.id.view_button_ask);
        Button button_answ1= (Button)findViewById(R.id.view_buttonansw1);
        Button button_answ2= (Button)findViewById(R.id.view_buttonansw2);
        Button button_answ3= (Button)findViewById(R.id.view_buttonansw3);
        Button button_answ4= (Button)findViewById(R.id.view_buttonansw4);
        final ImageView img_left= (ImageView)findViewById(R.id.img_left);
        final ImageView img_rigth= (ImageView)findViewById(R.id.img_rigth);
        ActionBar actionBar = getActionBar();
        // Exactly "send" selects the sent-side query, and any other value selects the
        // received-side one.
        source= getIntent().getStringExtra("source");
        questid = getIntent().getStringExtra("questid");
        askid = getIntent().getIntExtra("askid",1);
        quest_answ_total = getIntent().getIntExtra("quest_answ_total",1);
        no_quest = getIntent().getStringExtra("no_quest");
        assert actionBar != null;
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>Cuestionario:" + no_quest + "</font>"));
       //Abrir conexion
        bbdd = new databaseManager(getApplicationContext());

        if (source.equals("send")){
            row = bbdd.get_answ_send(questid, askid);
        }
        else{
            row = bbdd.get_answ_recv(questid, askid);
        }
        button_ask.setText(row.getAsString("no_ask"));
        button_answ1.setText(row.getAsString("answ_1"));
        button_answ2.setText(row.getAsString("answ_2"));
        button_answ3.setText(row.getAsString("answ_3"));
        button_answ4.setText(row.getAsString("answ_4"));

        // On the last question the right arrow becomes an exit icon
        if (askid.equals(quest_answ_total)){
            img_rigth.setImageResource(R.mipmap.exit_res);
        }

        // Every button whose text equals reply_answ gets the answer_push background, so identical
        // answer texts are all marked.
        if (source.equals("recv")){
            if (row.getAsString("reply_answ").equals(row.getAsString("answ_1"))){
                button_answ1.setBackgroundResource(R.color.answer_push);
            }
            if (row.getAsString("reply_answ").equals(row.getAsString("answ_2"))){
                button_answ2.setBackgroundResource(R.color.answer_push);
            }
            if (row.getAsString("reply_answ").equals(row.getAsString("answ_3"))){
                button_answ3.setBackgroundResource(R.color.answer_push);
            }
            if (row.getAsString("reply_answ").equals(row.getAsString("answ_4"))){
                button_answ4.setBackgroundResource(R.color.answer_push);
            }

        }



        img_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(view_question_answ_template.this, view_question_answ_template.class);
                // The comparison unboxes askid. Question 1 has no earlier page, so only a toast is
                // shown and the prepared Intent is dropped.
                if (askid==1){
                    Toast.makeText(getApplicationContext(), "No puedes retroceder más" , Toast.LENGTH_LONG).show();
                }
                else {
                    // askid is changed on this instance before it is copied into the extras. All
                    // five extras are forwarded because the new instance reads nothing else to
                    // find its question.
                    askid = askid - 1;
                    //Paso de parametros entre actividades
                    i.putExtra("no_quest", no_quest);
                    i.putExtra("source", source);
                    i.putExtra("questid", questid);
                    i.putExtra("askid", askid);
                    i.putExtra("quest_answ_total", quest_answ_total);
                    startActivity(i);
                    // Passing 0 for both animations removes the transition, so the move looks like
                    // a page change in place.
                    overridePendingTransition(0, 0);
                }

            }
        });

        img_rigth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(view_question_answ_template.this, view_question_answ_template.class);

                // With a total of 3, clicks move askid 1→2→3, and the next click opens
                // questions_menu.
                if (askid.equals(quest_answ_total)){
                    goToMenuQuest();
                }
                else {
                    askid = askid + 1;
                    //Paso de parametros entre actividades
                    i.putExtra("no_quest", no_quest);
                    i.putExtra("source", source);
                    i.putExtra("questid", questid);
                    i.putExtra("askid", askid);
                    i.putExtra("quest_answ_total", quest_answ_total);
                    startActivity(i);
                    overridePendingTransition(0, 0);
                }

            }
        });
    }

    public void goToMenu(){
        Intent i = new Intent(this,menu.class);
        startActivity(i);
    }
    public void goToMenuQuest(){
        Intent i = new Intent(this,questions_menu.class);
        startActivity(i);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always leads to questions_menu rather than to the previous question, and the key is
        // then passed on to super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goToMenuQuest();
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

}
