/*
 * A screen where the user sets up a new questionnaire: a question count from 2 to 10, how many
 * days it stays open, a title, and recipients chosen either from stored friends or from a list of
 * provinces. The dialogs and controls write into shared fields and lists. The create button then
 * checks those fields, opens question_template for question 1, and stores the questionnaire
 * through databaseManager under an id built from the device id and the current time. An options
 * menu links to other screens and offers an exit prompt.
 */
package com.dortatec.dortatec.dortatec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class question_new extends Activity{

    /**
     * Question count taken from the spinner's selected text, so it holds a value from 2 to 10; it
     * is sent to question_template and stored as text.
     */
    private int numQuest;
    /**
     * Chosen friend names, each prefixed with '#', for example "#A#B"; it is emptied whenever
     * provinces are confirmed, so only one kind of recipient is ever stored.
     */
    private String friends_all = "";
    /**
     * Chosen province indices, each prefixed with '#', for example "#0#3"; it is emptied whenever
     * friends are confirmed.
     */
    private String prov_all = "";
    /**
     * Stays null until the title field holds something other than the placeholder text.
     */
    private String quest_title;
    /**
     * Number of days the questionnaire stays open; the seek bar listener keeps it at 2 or more.
     */
    private int days;
    public databaseManager bbdd = new databaseManager(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_new);

        final Spinner spin_n_quest = (Spinner) findViewById(R.id.spinner_num_quest);
        ImageButton imageButton_Help = (ImageButton)findViewById(R.id.imageButton_Help);
        final SeekBar seekBar_days = (SeekBar)findViewById(R.id.seekBar_days);
        final TextView textView_seek_days = (TextView)findViewById(R.id.textView_seek_days);

        final ArrayList<Integer> prov_list = new ArrayList<Integer>();
        final ArrayList<String> friends_list = new ArrayList<String>();



        final List<String> list_num_quest = new ArrayList<String>();
        list_num_quest.add("2");
        list_num_quest.add("3");
        list_num_quest.add("4");
        list_num_quest.add("5");
        list_num_quest.add("6");
        list_num_quest.add("7");
        list_num_quest.add("8");
        list_num_quest.add("9");
        list_num_quest.add("10");


        //Mostrar ayuda
        imageButton_Help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Toast.makeText(getApplicationContext(), "¿Quieres más preguntas? Contacta con nosotros :)", Toast.LENGTH_LONG).show();

            }
        });

        // Specify the layout to use when the list of choices appears
        // Creating adapter for spinner_num_quest
        ArrayAdapter<String> dataAdapter4 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, list_num_quest);
        spin_n_quest.setAdapter(dataAdapter4);
        spin_n_quest.setSelection(0);
        // Each selection parses the item's text back to an int, so the adapter list must hold only
        // numeric strings.
        spin_n_quest.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {

                Object item = parent.getItemAtPosition(pos);
                numQuest = Integer.parseInt(item.toString());

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Set before any seek bar move so a questionnaire created without touching the bar still
        // gets the 2-day minimum.
        days=2;
        //Control de la barra de dias de encuesta
        seekBar_days.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Cuando se este moviendo
            int progress = 2;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue,
                                          boolean fromUser) {
                // Values of 2 or less become 2, so positions 0 and 1 act like 2; for example 0
                // shows "2 días" and 7 shows "7 días".
                if(progresValue<=2){
                    progress=2;
                }else{
                    progress = progresValue;
                }



                textView_seek_days.setText(progress+" días");
                days=progress;
            }


            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Cuando haya finalizado el movimiento/arrastre
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });






        final Button button_create_quest = (Button) findViewById(R.id.button_create_quest);
        button_create_quest.setOnClickListener(new Button.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Each check below overwrites mensaje, so the last failing check decides the
                // message shown. For an empty title with no recipients, the length check comes
                // last (0 < 5), and its message is the one displayed.
                String mensaje="";
                // The device id and the 14-digit yyyyMMddHHmmss stamp are joined to form the
                // questionnaire id used below.
                String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                databaseManager w = new databaseManager(getApplicationContext());
                SimpleDateFormat dateFormat_today = new SimpleDateFormat("dd/MM/yyyy");
                String today = dateFormat_today.format(new Date());
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                String currentTimeStamp = dateFormat.format(new Date());
                SimpleDateFormat dateFormat_days = new SimpleDateFormat("dd/MM/yyyy HHmm");
                // Closing time is now plus days, formatted with date and hour-minute.
                String date_days = dateFormat_days.format(sumarDias(days));
                final EditText title_quest = (EditText) findViewById(R.id.editText_quest_title);
                // quest_title is only set from real input; the placeholder itself is longer than
                // five characters, so only the explicit placeholder check rejects it.
                if(!title_quest.getText().toString().equals("Introduce nombre cuestionario")){
                    quest_title=title_quest.getText().toString();
                }

                // Recipients count as present when either '#'-joined string is non-empty; each
                // confirm button empties the other string.
                if(prov_all.isEmpty() && friends_all.isEmpty()){
                    mensaje = "Debes añadir destinatarios";
                }
                if(title_quest.getText().toString().equals("Introduce nombre cuestionario") || title_quest.getText().toString().trim().equals("")){
                    mensaje = "Debes añadir el nombre del cuestionario";
                }
                if(title_quest.getText().toString().trim().length()<5){
                    mensaje= "¿Un nombre de cuestionario algo corto no? :)";
                }
                // An empty mensaje means every check passed.
                if(mensaje.equals("")){
                    Intent i = new Intent(question_new.this, question_template.class);
                    i.putExtra("quest_num_total",numQuest);
                    i.putExtra("quest_num",1);
                    i.putExtra("quest_title",quest_title);
                    // The same id goes to question_template and to add_quest, which ties the
                    // questions added there to this stored questionnaire.
                    i.putExtra("questid", android_id+currentTimeStamp);
                    // The next screen is started before the record is written; the write below
                    // still runs in this click handler.
                    startActivity(i);
                    ContentValues myemail = bbdd.get();
                    // The stored title is trimmed, while the quest_title extra passed to
                    // question_template is not. The creator name is the username field of the
                    // ContentValues returned by bbdd.get().
                    w.add_quest(android_id+currentTimeStamp,title_quest.getText().toString().trim(),today,prov_all,friends_all,String.valueOf(numQuest),null,date_days,null,myemail.getAsString("username"));





                }else{
                    Toast.makeText(getApplicationContext(), mensaje, Toast.LENGTH_LONG).show();
                }

            }
        });

        final Button button_friends_quest = (Button) findViewById(R.id.button_friends_quest);

        // Checked once in onCreate: with no stored friends the friends dialog cannot be opened.
        if(bbdd.getCountFriends() < 1){
            button_friends_quest.setEnabled(false);

        }

        button_friends_quest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each opening starts with nothing checked, because the checked-items argument
                // below is null, so the working list is emptied to match.
                friends_list.clear();

                AlertDialog.Builder dialog = new AlertDialog.Builder(question_new.this);
                dialog.setTitle("DortaTec - Selecciona a tus amigos");
                dialog.setIcon(R.mipmap.mini_icon_cian);

                final CharSequence[] friends_quest = bbdd.getfriends_name();


                dialog.setMultiChoiceItems(friends_quest,null,new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {


                        // The list stores names rather than positions; unchecking removes the name
                        // only if it was added.
                        if(isChecked){
                            friends_list.add(friends_quest[whichButton].toString());
                        }else if (friends_list.contains(friends_quest[whichButton].toString())){
                            friends_list.remove(friends_quest[whichButton].toString());
                        }


                    }
                });


                // Cancelling drops the working selection, but a friends_all string confirmed
                // earlier is kept.
                dialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialoginterface, int i) {
                        friends_list.clear();



                    }
                });
                dialog.setPositiveButton("Seleccionar", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialoginterface, int i) {
                        prov_list.clear();
                        // Confirming friends discards any province choice, so only one kind of
                        // recipient reaches add_quest.
                        friends_all = "";
                        prov_all = "";


                        for(int ii = 0; ii < friends_list.size();ii ++){
                            friends_all=friends_all+"#"+friends_list.get(ii);
                        }




                    }
                });

                AlertDialog alert = dialog.create();
                alert.show();

            }
        });


        final Button button_global_quest = (Button) findViewById(R.id.button_global_quest);
        button_global_quest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The province list restarts empty each time, matching the dialog's all-unchecked
                // state.
                prov_list.clear();
                AlertDialog.Builder dialog = new AlertDialog.Builder(question_new.this);
                dialog.setTitle("DortaTec - Selecciona las provincias");
                dialog.setIcon(R.mipmap.mini_icon_cian);

                Context context = getApplicationContext();
                final CharSequence[] global_quest = context.getResources().getStringArray(R.array.provincias);
                dialog.setMultiChoiceItems(global_quest,null,new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {

                        // The dialog's ListView is needed to change other rows' check marks from
                        // inside this item's callback.
                        AlertDialog d = (AlertDialog) dialog;
                        ListView v = d.getListView();

                        // La primera entrada marca o desmarca todas las provincias
                        if(whichButton==0 && isChecked){
                            // Entry 0 checks every row, and this loop records each index itself;
                            // the contains test keeps indices from being added twice.
                            for ( int i = 0; i<global_quest.length;i++) {
                                v.setItemChecked(i, true);
                                if(!prov_list.contains(i)){
                                    prov_list.add(i);
                                }
                            }
                        } else if(whichButton==0 && !isChecked){
                            for ( int i = 0; i<global_quest.length;i++) {
                                v.setItemChecked(i, false);
                                // Integer.valueOf makes this remove the matching value, whereas
                                // remove(int) would remove by position.
                                prov_list.remove(Integer.valueOf(i));
                            }
                        }
                        else if(isChecked && whichButton!=0){

                            // Picking a single province clears entry 0's check mark, since the
                            // list is no longer "all".
                            prov_list.add(whichButton);
                            v.setItemChecked(0,false);

                        }
                        else if(prov_list.contains(whichButton)){

                            // indexOf finds the position of the value so remove(int) deletes that
                            // entry; entry 0 ("all") goes too, as its check mark does.
                            prov_list.remove(prov_list.indexOf(whichButton));
                            prov_list.remove(Integer.valueOf(0));
                            v.setItemChecked(0,false);
                        }

                    }
                });


                // Cancelling drops the working province indices; a prov_all string confirmed
                // earlier stays.
                dialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialoginterface, int i) {
                        prov_list.clear();



                    }
                });
                dialog.setPositiveButton("Seleccionar", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialoginterface, int i) {
                        // Confirming provinces clears the friend selection and friends_all,
                        // mirroring the friends dialog.
                        friends_list.clear();

                        prov_all = "";
                        friends_all = "";

                        // Indices are stored in the order they were checked. For example, checking
                        // 5 and then 2 gives "#5#2".
                        for(int ii = 0; ii < prov_list.size();ii ++){
                            prov_all=prov_all+"#"+prov_list.get(ii);
                        }


                    }
                });

                AlertDialog alert = dialog.create();
                alert.show();




            }
        });






        final EditText title_quest = (EditText) findViewById(R.id.editText_quest_title);
        title_quest.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the editor action unconsumed, so the keyboard's default
                // handling still runs.
                return false;
            }
        });

    }




    public void goToProfile() {
        Intent i = new Intent(this, profileUser.class);
        startActivity(i);

    }

    public void goToQuestions() {
        Intent i = new Intent(this, questions_menu.class);
        startActivity(i);

    }

    public void goToFriends() {
        Intent i = new Intent(this, friends_menu.class);
        startActivity(i);

    }

    public void goToPoints() {
        Intent i = new Intent(this, points_menu.class);
        startActivity(i);

    }

    public void goToPreferences() {
        Intent i = new Intent(this, preferences.class);
        startActivity(i);

    }

    /**
     * Inflates menu_login as this screen's options menu.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        //Creamos el menú.
        getMenuInflater().inflate(R.menu.menu_login, menu);

        return super.onCreateOptionsMenu(menu);
    }


    public boolean onOptionsItemSelected(MenuItem opcion) {

        // Handled items return true after acting; any other id goes to the superclass.
        switch (opcion.getItemId())
        {
            case R.id.friends:

                goToFriends();
                break;
            case R.id.profile:

                goToProfile();
                break;
            case R.id.buy:

                goToPoints();
                break;
            case R.id.menu_preferences:

                goToPreferences();
                break;

            case R.id.menu_suggestion:

                // The suggestions dialog is built again each time the item is chosen.
                final Dialog dialog = new Dialog(question_new.this);
                dialog.setContentView(R.layout.suggestions);
                dialog.setTitle(R.string.preferences_contact);




                final Button dialogButton = (Button) dialog.findViewById(R.id.button_suggestions);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                dialog.show();

                break;



            case R.id.menu_exit:

                // setCancelable(false) means the dialog closes only through No or Si.
                new AlertDialog.Builder(question_new.this)
                        .setTitle("DortaTec - Salir")
                        .setIcon(R.mipmap.mini_icon_cian)
                        .setMessage("¿Quieres salir de DortaTec?")
                        .setCancelable(false)
                        .setNegativeButton("No", null)
                        .setPositiveButton("Si", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(question_new.this, loginActivity.class);
                                // CLEAR_TOP with the EXIT extra asks an existing loginActivity
                                // instance to come forward, with the activities above it finished.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("EXIT", true);
                                startActivity(intent);
                            }
                        }).show();

                break;

            default:
                return super.onOptionsItemSelected(opcion);
        }

        return true;


    }

    /**
     * Clears the field only while it still shows the placeholder, so text the user typed is never
     * erased.
     */
    public void TextFieldClicked(View view){

        EditText title_quest = (EditText) findViewById(R.id.editText_quest_title);
        if(title_quest.getText().toString().equals("Introduce nombre cuestionario")){
            title_quest.setText("");
        }

    }

    /**
     * Returns the current moment moved forward by dias days, keeping the time of day.
     */
    public Date sumarDias(int dias){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // add carries over into the next month or year when the day passes the end of one.
        calendar.add(Calendar.DAY_OF_YEAR, dias);
        return calendar.getTime();
    }
}
