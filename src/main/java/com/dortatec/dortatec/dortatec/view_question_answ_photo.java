/*
 * Shows one question of a photo questionnaire in read-only form. onCreate reads the questionnaire
 * id, the question index and the direction ("send" or "recv") from the launching Intent. It then
 * loads the question row and a Base64 photo through databaseManager, and fills an image, a
 * question label and four answer buttons. For received questionnaires the answer that matches the
 * stored reply is highlighted. Both the right arrow and the back key go to questions_menu, so this
 * screen never steps to another question.
 */
package com.dortatec.dortatec.dortatec;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class view_question_answ_photo extends Activity {
    /**
     * askid and quest_answ_total fall back to 1 when the Intent does not carry them.
     */
    public Integer askid;
    public Integer quest_answ_total;
    public String no_quest;
    public String questid;
    public String photo;
    public String source;
    public databaseManager bbdd;
    public ContentValues row;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_question_photo_answers);
        final ImageView photo_quest= (ImageView)findViewById(R.id.view_photo_photo);
        final TextView button_ask= (TextView)findViewById(R.id.view_photo_ask);
        Button button_answ1= (Button)findViewById(R.id.view_photo_buttonansw1);
        Button button_answ2= (Button)findViewById(R.id.view_photo_buttonansw2);
        Button button_answ3= (Button)findViewById(R.id.view_photo_buttonansw3);
        Button button_answ4= (Button)findViewById(R.id.view_photo_buttonansw4);
        ImageView img_rigth= (ImageView)findViewById(R.id.view_photo_img_rigth);
        ActionBar actionBar = getActionBar();
        // source chooses which queries are used: exactly "send" selects the sent-side lookups, and
        // any other value selects the received-side ones.
        source= getIntent().getStringExtra("source");
        questid = getIntent().getStringExtra("questid");
        askid = getIntent().getIntExtra("askid",1);
        quest_answ_total = getIntent().getIntExtra("quest_answ_total",1);
        no_quest = getIntent().getStringExtra("no_quest");
        assert actionBar != null;
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>Pregunta Rápida:" + no_quest + "</font>"));
        //Abrir conexion
        bbdd = new databaseManager(getApplicationContext());

        if (source.equals("send")){
            row = bbdd.get_answ_send(questid,askid);
            photo = bbdd.getPhotoQuestSend(questid);
        }
        else{
            row = bbdd.get_answ_recv(questid,askid);
            photo = bbdd.getPhotoQuestRecv(questid);
        }
        // The photo is kept as a Base64 string, so it is first decoded to raw bytes and then
        // decoded as an image over the whole byte array.
        byte[] encodeByte = Base64.decode(photo,Base64.DEFAULT);
        Bitmap bitmap= BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        photo_quest.setImageBitmap(bitmap);
        button_ask.setText(row.getAsString("no_ask"));
        button_answ1.setText(row.getAsString("answ_1"));
        button_answ2.setText(row.getAsString("answ_2"));
        button_answ3.setText(row.getAsString("answ_3"));
        button_answ4.setText(row.getAsString("answ_4"));
        // Only received questionnaires have a reply to mark. If reply_answ is "B" and answ_2 is
        // "B", button 2 gets the answer_push background. Each button is tested separately, so
        // every button whose text equals the reply is marked, including duplicates.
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


        // On this screen the right arrow only leaves for the question list and does not advance to
        // a next question.
        img_rigth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToMenuQuest();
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
        // The back key first starts questions_menu and then still goes on to the default key
        // handling through super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goToMenuQuest();
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

}
