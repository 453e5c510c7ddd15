/*
 * Writes the questions of a new questionnaire, one screen per question, numbered 1 to
 * quest_num_total (question_new opens question 1 and stores the header in tmp_quest_send). Each
 * question is checked as in question_fast_template and kept through add_answ_temp. After the last
 * one the user chooses public or private results, insert_answ copies the questionnaire into the
 * sent and pending lists, and each ask is posted to the server as questions_menu resends do.
 */
package com.dortatec.dortatec.dortatec;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class question_template extends Activity {

    /**
     * Local store used for the asks, the user profile and the questionnaire header; each screen
     * makes its own instance in onCreate.
     */
    public databaseManager bbdd;
    public String questid;
    public String quest_title;
    /**
     * Size of the questionnaire and the 1-based number of the question this screen edits; both
     * come from the intent and are handed on to the next screen, with quest_num raised by one.
     */
    public int quest_num_total;
    public int quest_num;
    private EditText editText_ask_quest, editText_answ1, editText_answ2, editText_answ3, editText_answ4;
    /**
     * Filled from databaseManager just before the asks are sent; getParams reads them.
     */
    private String androidid = "";
    private String user_email = "";
    private String no_quest = "";
    private String fx_create = "";
    private String provs = "";
    private String friends = "";
    private String nu_quest = "";
    private String type_quest = "";
    private String days_quest = "";
    /**
     * Parallel arrays with one slot per ask: slot y-1 holds ask y as read back by getAskNew, and
     * insert_quest(y) sends that slot.
     */
    private String[] askid;
    private String[] no_ask;
    private String[] answ_1;
    private String[] answ_2;
    private String[] answ_3;
    private String[] answ_4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_template);
        bbdd = new databaseManager(getApplicationContext());

        // Without extras the screen acts as question 1 of 2. Example: with quest_num_total 3,
        // screens 1 and 2 show only Next and screen 3 shows only Finish.
        quest_num_total = getIntent().getIntExtra("quest_num_total", 2);
        quest_num = getIntent().getIntExtra("quest_num", 1);
        quest_title = getIntent().getStringExtra("quest_title");
        questid = getIntent().getStringExtra("questid");

        ActionBar actionBar = getActionBar();
        assert actionBar != null;
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + "Cuestionario:" + quest_title + "</font>"));

        editText_ask_quest = (EditText) findViewById(R.id.editText_ask_quest);
        editText_answ1 = (EditText) findViewById(R.id.editText_answ1);
        editText_answ2 = (EditText) findViewById(R.id.editText_answ2);
        editText_answ3 = (EditText) findViewById(R.id.editText_answ3);
        editText_answ4 = (EditText) findViewById(R.id.editText_answ4);
        final CheckBox checkBox_answ3 = (CheckBox) findViewById(R.id.checkBox_answ3);
        final CheckBox checkBox_answ4 = (CheckBox) findViewById(R.id.checkBox_answ4);
        Button button_next = (Button) findViewById(R.id.button_next);
        Button button_finish = (Button) findViewById(R.id.button_finish);
        TextView textView_count_quest = (TextView) findViewById(R.id.textView_count_quest);

        textView_count_quest.setText("Pregunta " + quest_num + " de " + quest_num_total);
        // Only the last question finishes the questionnaire; the others lead to the next one.
        if (quest_num < quest_num_total) {
            button_finish.setVisibility(View.GONE);
        } else {
            button_next.setVisibility(View.GONE);
        }

        // Checking box 3 reveals the third answer field and hides the box, so answer 3 cannot be
        // switched off again from this screen.
        checkBox_answ3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    editText_answ3.setVisibility(View.VISIBLE);
                    checkBox_answ3.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Answer 4 can only be opened after answer 3. If box 3 is unchecked, box 4 is reset; that
        // reset calls this listener again with the box unchecked, which does nothing.
        checkBox_answ4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    if (checkBox_answ3.isChecked()) {
                        editText_answ4.setVisibility(View.VISIBLE);
                        checkBox_answ4.setVisibility(View.INVISIBLE);
                    } else {
                        checkBox_answ4.setChecked(false);
                        Toast.makeText(question_template.this, "Debes activar primero la respuesta 3", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Next saves this ask and opens a new copy of this screen for quest_num + 1 with the same
        // title and questid. Nothing calls finish, so this screen stays beneath it, and
        // overridePendingTransition(0, 0) removes the switch animation.
        button_next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (save_ask()) {
                    Intent i = new Intent(question_template.this, question_template.class);
                    i.putExtra("quest_num_total", quest_num_total);
                    i.putExtra("quest_num", quest_num + 1);
                    i.putExtra("quest_title", quest_title);
                    i.putExtra("questid", questid);
                    startActivity(i);
                    overridePendingTransition(0, 0);
                }
            }
        });

        // The end dialog opens only if this last ask passes the checks and has been stored.
        button_finish.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (save_ask()) {
                    alertFormElements();
                }
            }
        });
    }

    /**
     * Checks the question and its answers as question_fast_template does (the last failing check
     * wins) and keeps it in tmp_quest_send_answ; shows the message and returns false otherwise.
     */
    private boolean save_ask() {
        String ask = editText_ask_quest.getText().toString();
        String a1 = editText_answ1.getText().toString();
        String a2 = editText_answ2.getText().toString();
        String a3 = editText_answ3.getText().toString();
        String a4 = editText_answ4.getText().toString();
        // An empty mensaje means every check passed. Each failing check overwrites it, so the
        // order of the ifs sets priority. Example: a blank question with answers 1 and 2 both "Sí"
        // first sets the duplicate message, then the question check replaces it with "Debes
        // escribir una pregunta".
        String mensaje = "";
        if (a2.equals(a4) && !a2.isEmpty() && !a4.isEmpty()) {
            mensaje = "Las respuestas 2 y 4 no pueden ser iguales";
        }
        if (a2.equals(a3) && !a2.isEmpty() && !a3.isEmpty()) {
            mensaje = "Las respuestas 2 y 3 no pueden ser iguales";
        }
        // Answers 3 and 4 stay blank when their boxes were never checked; the isEmpty guards keep
        // two blanks from counting as a duplicate.
        if (a3.equals(a4) && !a3.isEmpty() && !a4.isEmpty()) {
            mensaje = "Las respuestas 3 y 4 no pueden ser iguales";
        }
        if (a1.equals(a2) && !a1.isEmpty() && !a2.isEmpty()) {
            mensaje = "Las respuestas 1 y 2 no pueden ser iguales";
        }
        if (a1.equals(a4) && !a1.isEmpty() && !a4.isEmpty()) {
            mensaje = "Las respuestas 1 y 4 no pueden ser iguales";
        }
        if (a1.equals(a3) && !a1.isEmpty() && !a3.isEmpty()) {
            mensaje = "Las respuestas 1 y 3 no pueden ser iguales";
        }
        if (a1.isEmpty() || a2.isEmpty()) {
            mensaje = "Debes rellenar siempre las respuestas 1 y 2";
        }
        // Whitespace alone, or the literal prompt text left in the field, counts as no question.
        if (ask.trim().isEmpty() || ask.trim().equals("Escribe tu pregunta")) {
            mensaje = "Debes escribir una pregunta";
        }
        if (!mensaje.equals("")) {
            Toast.makeText(question_template.this, mensaje, Toast.LENGTH_LONG).show();
            return false;
        }
        // Nothing is stored when a check fails, so a rejected screen leaves the asks already kept
        // unchanged.
        bbdd.add_answ_temp(questid, String.valueOf(quest_num), ask, a1, a2, a3, a4);
        return true;
    }

    /**
     * Asks whether the results are public or private, then stores the questionnaire, sends every
     * ask and opens questions_menu.
     */
    public void alertFormElements() {
        // Only the public radio button is looked up, so any state other than public checked is
        // stored as Private.
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View formElementsView = inflater.inflate(R.layout.question_results, null, false);
        final RadioButton radioButton_pub = (RadioButton) formElementsView.findViewById(R.id.RadioButton_quest_res_pub);

        AlertDialog.Builder dialog_end = new AlertDialog.Builder(this).setView(formElementsView);
        dialog_end.setIcon(R.mipmap.mini_icon_cian);
        dialog_end.setTitle("Fin Cuestionario");
        // Not cancelable, so back or a tap outside does not close it; OK is the only way on from
        // here.
        dialog_end.setCancelable(false);
        dialog_end.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // The questionnaire is stored locally with its results setting before anything is
                // sent, so it is kept even when the posts below fail.
                bbdd.insert_answ(questid, radioButton_pub.isChecked() ? "Public" : "Private");

                // Profile and header values go into fields rather than locals because getParams of
                // each request reads them from there.
                ContentValues bbdd_email_user = bbdd.get();
                user_email = bbdd_email_user.getAsString("email");
                androidid = bbdd_email_user.getAsString("androidid");

                ContentValues quest_data = bbdd.getQuestNew(questid);
                no_quest = quest_data.getAsString("no_quest");
                fx_create = quest_data.getAsString("fx_create");
                provs = quest_data.getAsString("provs");
                friends = quest_data.getAsString("friends");
                nu_quest = quest_data.getAsString("nu_quest");
                type_quest = quest_data.getAsString("type_quest");
                days_quest = quest_data.getAsString("days_quest");
                // countAsk sizes the arrays; with 0 asks no request is sent, yet questions_menu
                // still opens.
                Integer countAsk = bbdd.getCountAsk(questid);

                askid = new String[countAsk];
                no_ask = new String[countAsk];
                answ_1 = new String[countAsk];
                answ_2 = new String[countAsk];
                answ_3 = new String[countAsk];
                answ_4 = new String[countAsk];

                // Asks are numbered from 1 while the arrays start at 0. Slot y-1 is filled before
                // insert_quest(y) queues its request, so the slot its getParams reads is set.
                // Example: with 3 asks, requests carry ctrl 1, 2 and 3, each on its own queue, so
                // their replies may come back in any order.
                for (int y = 1; countAsk >= y; y++) {
                    ContentValues ask_data = bbdd.getAskNew(questid, y);
                    askid[y - 1] = String.valueOf(ask_data.getAsInteger("askid"));
                    no_ask[y - 1] = ask_data.getAsString("no_ask");
                    answ_1[y - 1] = ask_data.getAsString("answ_1");
                    answ_2[y - 1] = ask_data.getAsString("answ_2");
                    answ_3[y - 1] = ask_data.getAsString("answ_3");
                    answ_4[y - 1] = ask_data.getAsString("answ_4");
                    insert_quest(y);
                }

                // The menu opens right after the requests are queued, without waiting for their
                // replies; tab index 2 is passed as currentTab.
                Intent intent = new Intent(question_template.this, questions_menu.class);
                intent.putExtra("currentTab", 2);
                startActivity(intent);
            }
        });
        dialog_end.show();
    }

    /**
     * Posts ask i (1-based) together with the header and profile fields as form parameters to
     * INSERT_DBPAPQPQ1. A progress dialog stays up until a reply, an error or a failed connection
     * check. Each call builds its own dialog and its own RequestQueue.
     */
    private void insert_quest(final Integer i) {

        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.loading));
        pDialog.show();
        if (verificaConexion(question_template.this)) {

            StringRequest jsonObjReq = new StringRequest(Request.Method.POST, constantes.INSERT_DBPAPQPQ1,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject json_response = new JSONObject(response);
                                String mensaje;
                                // Estado 1 to 4 each show the server's mensaje; any other number
                                // shows nothing, but the dialog is still closed below.
                                switch (Integer.parseInt(json_response.getString("estado"))) {
                                    case 1:
                                        mensaje = json_response.getString("mensaje");
                                        Toast.makeText(question_template.this, mensaje, Toast.LENGTH_LONG).show();
                                        break;
                                    case 2:
                                        mensaje = json_response.getString("mensaje");
                                        Toast.makeText(question_template.this, mensaje, Toast.LENGTH_LONG).show();
                                        break;
                                    case 3:
                                        mensaje = json_response.getString("mensaje");
                                        Toast.makeText(question_template.this, mensaje, Toast.LENGTH_LONG).show();
                                        break;
                                    case 4:
                                        mensaje = json_response.getString("mensaje");
                                        Toast.makeText(question_template.this, mensaje, Toast.LENGTH_LONG).show();
                                        break;
                                }
                            } catch (JSONException e) {
                                Toast.makeText(getApplicationContext(), "Fallo en la conexión de internet", Toast.LENGTH_LONG).show();
                            }
                            pDialog.cancel();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network errors show the Volley error's text, which AnswerTest expects to
                    // begin with the error class name.
                    Toast.makeText(question_template.this, error.toString(), Toast.LENGTH_LONG).show();
                    pDialog.cancel();
                }
            }) {
                // Volley calls getParams when it builds the request body, so the fields are read
                // as they are at send time, not when the request object was made.
                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("androidid", androidid);
                    params.put("user_email", user_email);
                    params.put("questid", questid);
                    params.put("no_quest", no_quest);
                    params.put("fx_create", fx_create);
                    params.put("provs", provs);
                    params.put("friends", friends);
                    params.put("nu_quest", nu_quest);
                    params.put("type_quest", type_quest);
                    params.put("days_quest", days_quest);
                    params.put("askid", askid[i - 1]);
                    params.put("no_ask", no_ask[i - 1]);
                    params.put("answ_1", answ_1[i - 1]);
                    params.put("answ_2", answ_2[i - 1]);
                    params.put("answ_3", answ_3[i - 1]);
                    params.put("answ_4", answ_4[i - 1]);
                    // ctrl carries the ask number, 1 for the first ask; type_send is sent empty
                    // from this screen.
                    params.put("ctrl", i.toString());
                    params.put("type_send", "");
                    return params;
                }
            };

            RequestQueue queue = Volley.newRequestQueue(this);
            queue.add(jsonObjReq);

        } else {
            // Without a network the dialog closes at once and nothing is queued, so that ask is
            // not sent.
            pDialog.cancel();
            Toast.makeText(question_template.this, "No se detecta conexión de internet", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True when any network that ConnectivityManager reports is in the CONNECTED state; false when
     * none is or the list is empty.
     */
    public static boolean verificaConexion(Context ctx) {
        boolean bConectado = false;
        ConnectivityManager connec = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No sólo wifi, también GPRS
        NetworkInfo[] redes = connec.getAllNetworkInfo();
        for (int i = 0; i < redes.length; i++) {
            // ¿Tenemos conexión? ponemos a true
            if (redes[i].getState() == NetworkInfo.State.CONNECTED) {
                bConectado = true;
            }
        }
        return bConectado;
    }
}
