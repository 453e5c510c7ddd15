/*
 * Shows one question of a questionnaire at a time and records the chosen answer with the seconds
 * taken to pick it. Each screen reads questid, askid and quest_answ_total from its intent, loads
 * the question and up to four answers from the local database, and on a tap stores the answer and
 * either relaunches itself for askid + 1 or, on the last question, opens the results dialog.
 * Confirming that dialog marks the questionnaire answered, may add points, then copies every
 * stored question into parallel arrays and posts each one to the server before opening the
 * questionnaire menu. The back key asks before leaving.
 */
package com.dortatec.dortatec.dortatec;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class question_answ_template extends Activity{


    //variables
    public String questid;
    /**
     * Position of the current question, counting from 1; compared with quest_answ_total to detect
     * the last question.
     */
    public Integer askid;
    public Integer quest_answ_total;
    private String user_email;
    public databaseManager bbdd;
    /**
     * Parallel arrays filled in alertFormElements: index i-1 holds question i. They are fields
     * because insert_answer's getParams reads them later, when Volley builds each request.
     */
    private String[] askid_send;
    private String[] no_ask;
    private String[] answ_1;
    private String[] answ_2;
    private String[] answ_3;
    private String[] answ_4;
    private String[] reply_answ;
    private String[] ind_veracity;
    public String no_quest;
    /**
     * Locale shared by both date formatters so the timestamp written in onCreate is parsed back
     * with the same rules in diferenciaFechas.
     */
    private Locale spanish;
    /**
     * Created only when the results dialog is confirmed, before insert_answer adds anything to it.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.question_answers);

        spanish = new Locale("es","ES");
        // time_before_click is taken once when the screen is created; since each question runs in
        // a fresh instance, the gap measured on a tap is the time spent on that question, in whole
        // seconds because the pattern has no milliseconds.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",spanish);
        Date before_click = new Date();
        final String time_before_click= dateFormat.format(before_click);
        final Button button_ask = (Button) findViewById(R.id.button_ask);
        final Button button_answ1 = (Button) findViewById(R.id.buttonansw1);
        final Button button_answ2 = (Button) findViewById(R.id.buttonansw2);
        final Button button_answ3 = (Button) findViewById(R.id.buttonansw3);
        final Button button_answ4 = (Button) findViewById(R.id.buttonansw4);
        ImageView imageView_3answ = (ImageView) findViewById(R.id.imageView_3answ);
        ImageView imageView_4answ = (ImageView) findViewById(R.id.imageView_4answ);
        final ActionBar actionBar = getActionBar();


        questid = getIntent().getStringExtra("questid");
        // Both default to 1 when the extra is absent, which makes a launch without extras a
        // one-question run that ends at the first tap.
        askid = getIntent().getIntExtra("askid",1);
        quest_answ_total = getIntent().getIntExtra("quest_answ_total",1);

        bbdd = new databaseManager(getApplicationContext());


        // The questionnaire's name is kept in no_quest for the points entry added at the end and
        // is also shown in the title bar.
        ContentValues row_one=bbdd.get_no_quest(questid);
        assert actionBar != null;
        no_quest = row_one.getAsString("no_quest");
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>Cuestionario:"+ row_one.getAsString("no_quest") +"</font>"));

        //Coger información desde DB
        //obtener user DB
        ContentValues data = bbdd.get();
        user_email = data.getAsString("email");

        // Row for this question; its no_ask and answ_1 to answ_4 values become the button texts.
        ContentValues row = bbdd.get_answ_pdte(questid,askid);
        button_ask.setText(row.getAsString("no_ask"));
        button_answ1.setText(row.getAsString("answ_1"));
        button_answ2.setText(row.getAsString("answ_2"));
        button_answ3.setText(row.getAsString("answ_3"));
        button_answ4.setText(row.getAsString("answ_4"));

        // A button whose text equals an empty string is disabled; an empty third answer also hides
        // both the third and fourth images, so a two-answer question shows neither.
        if (button_answ1.getText().equals("")){button_answ1.setEnabled(false);}
        if (button_answ2.getText().equals("")){button_answ2.setEnabled(false);}
        if (button_answ3.getText().equals("")){button_answ3.setEnabled(false);imageView_3answ.setVisibility(View.INVISIBLE);imageView_4answ.setVisibility(View.INVISIBLE);}
        if (button_answ4.getText().equals("")){button_answ4.setEnabled(false);imageView_4answ.setVisibility(View.INVISIBLE);}

        // The four answer handlers differ only in their button: ignore taps once finish() has been
        // called by an earlier tap, colour the button, store its text with the elapsed seconds,
        // then advance.
        button_answ1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (isFinishing()) {return;}
                Date after_click = new Date();
                String time_after_click= dateFormat.format(after_click);
                button_answ1.setBackgroundResource(R.color.answer_push);
                bbdd.Update_Answ_RecvOne(questid,button_answ1.getText().toString(),askid,diferenciaFechas(time_before_click,time_after_click));
                // Integer equals compares values, e.g. with quest_answ_total 3 a tap at askid 2
                // relaunches with askid 3, and a tap at askid 3 opens the results dialog.
                if(askid.equals(quest_answ_total)){alertFormElements();}else{askid= askid + 1;
                    goToNextQuestion();}
            }
        });

        button_answ2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (isFinishing()) {return;}
                Date after_click = new Date();
                String time_after_click= dateFormat.format(after_click);
                button_answ2.setBackgroundResource(R.color.answer_push);
                bbdd.Update_Answ_RecvOne(questid,button_answ2.getText().toString(),askid,diferenciaFechas(time_before_click,time_after_click));
                if(askid.equals(quest_answ_total)){alertFormElements();}else{askid= askid + 1;
                    goToNextQuestion();}
            }
        });

        button_answ3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (isFinishing()) {return;}
                Date after_click = new Date();
                String time_after_click= dateFormat.format(after_click);
                button_answ3.setBackgroundResource(R.color.answer_push);
                bbdd.Update_Answ_RecvOne(questid,button_answ3.getText().toString(),askid,diferenciaFechas(time_before_click,time_after_click));
                if(askid.equals(quest_answ_total)){alertFormElements();}else{askid= askid + 1;
                    goToNextQuestion();}
            }
        });

        button_answ4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (isFinishing()) {return;}
                Date after_click = new Date();
                String time_after_click= dateFormat.format(after_click);
                button_answ4.setBackgroundResource(R.color.answer_push);
                bbdd.Update_Answ_RecvOne(questid,button_answ4.getText().toString(),askid,diferenciaFechas(time_before_click,time_after_click));
                if(askid.equals(quest_answ_total)){alertFormElements();}else{askid= askid + 1;
                    goToNextQuestion();}
            }
        });

    }


    public void goToNextQuestion(){

        // Relaunches this activity for the next question with askid already incremented by the
        // caller; the transition animation is disabled and this instance is finished, so only one
        // question screen stays on the back stack.
        Intent intent = new Intent(question_answ_template.this, question_answ_template.class);
        intent.putExtra("questid",questid);
        intent.putExtra("askid",askid);
        intent.putExtra("quest_answ_total",quest_answ_total);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    //METODOS
    public void goToMenu() {
        Intent intent;
        intent = new Intent(this, menu.class);
        startActivity(intent);

    }

    public void goToMenuQuest() {
        Intent intent;
        intent = new Intent(this, questions_menu.class);
        startActivity(intent);

    }

    /**
     * Called after the last answer is stored. The dialog's view is inflated from the results
     * layout, and for a questionnaire whose type is "Private" its text is replaced with the
     * private-results string.
     */
    public void alertFormElements() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View formElementsView = inflater.inflate(R.layout.question_results_answ,
                                                 null, false);
        final TextView textView_answ_resul = (TextView) formElementsView.findViewById(R.id.textView_answ_resul);

        if(bbdd.getTypeQuest(questid).equals("Private")){textView_answ_resul.setText(R.string.textView_answ_resul_priva);}

        final AlertDialog.Builder dialog_end = new AlertDialog.Builder(this)
                .setView(formElementsView);

        dialog_end.setIcon(R.mipmap.mini_icon_cian);
        dialog_end.setTitle("Fin Cuestionario");
        dialog_end.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onClick(DialogInterface dialog, int id) {

                // flag is read before insert_answ_recv is called; a flg_soure value below 2 adds
                // 25 points labelled with the questionnaire name.
                dialog.cancel();
                ContentValues flag=bbdd.getpdteFlg(questid);
                bbdd.insert_answ_recv(questid);
                if ((flag.getAsInteger("flg_soure") < 2)){bbdd.add_points("Contestar Cuestionario",25,no_quest);}

                /// Esto enviar al servidor
                Integer countAsk = bbdd.getCountAskSend(questid);
                // All eight arrays get countAsk slots, one per question to send; the loop asks for
                // questions 1 to countAsk inclusive and stores question i at index i-1, e.g.
                // countAsk 3 fills indexes 0, 1 and 2.
                askid_send     = new String[countAsk];
                no_ask         = new String[countAsk];
                answ_1         = new String[countAsk];
                answ_2         = new String[countAsk];
                answ_3         = new String[countAsk];
                answ_4         = new String[countAsk];
                reply_answ     = new String[countAsk];
                ind_veracity   = new String[countAsk];
                // A new queue is made on each confirmation, before any insert_answer call adds to
                // it.
                requestQueue   = Volley.newRequestQueue(question_answ_template.this);

                for(int i=1;countAsk>=i;i++) {

                     ContentValues ask_data = bbdd.getAskNewSend(questid,i);

                     askid_send[i-1]       =     ask_data.getAsString("askid");
                     no_ask[i-1]           =     ask_data.getAsString("no_ask");
                     answ_1[i-1]           =     ask_data.getAsString("answ_1");
                     answ_2[i-1]           =     ask_data.getAsString("answ_2");
                     answ_3[i-1]           =     ask_data.getAsString("answ_3");
                     answ_4[i-1]           =     ask_data.getAsString("answ_4");
                     reply_answ[i-1]       =     ask_data.getAsString("reply_answ");
                     ind_veracity[i-1]     =     ask_data.getAsString("ind_veracity");

                    // insert_answer only queues the request; the arrays at index i-1 are filled
                    // just above, and getParams reads them when Volley sends it.
                    insert_answer(i);

                }

                // The menu is opened right after the requests are queued, without waiting for
                // their replies; the replies' toasts use this activity as their context.
                goToMenuQuest();

            }
        });

        dialog_end.show();
    }


    /**
     * Back is consumed by returning true and replaced by a non-cancelable prompt; only "Si" opens
     * the questionnaire menu and finishes this screen, sending nothing to the server.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Esta acción se ejecutará cuando pulse el botón Atrás
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            new AlertDialog.Builder(question_answ_template.this)
                    .setTitle("DortaTec - Abandonar Cuestionario")
                    .setIcon(R.mipmap.mini_icon_cian)
                    .setMessage("¿Quieres dejar el cuestionario?")
                    .setCancelable(false)
                    .setNegativeButton("No", null)
                    .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(question_answ_template.this, questions_menu.class);
                            startActivity(intent);
                            finish();
                        }
                    })
                    .show();
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Parses both timestamps with the pattern used in onCreate and returns the absolute gap in
     * whole seconds as a string; e.g. a start at 10:15:07 and an end at 10:15:49 differ by 42000
     * ms, giving "42". Swapping the arguments gives the same result because of Math.abs.
     */
    public String diferenciaFechas(String inicio, String llegada) {
        Date fechaInicio = null;
        Date fechaLlegada = null;
        String hora_inicio = inicio;
        String hora_llegada = llegada;
        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", spanish);
        try {
            fechaInicio = formato.parse(hora_inicio);
            fechaLlegada = formato.parse(hora_llegada);
        } catch (ParseException ex) {
        } catch (Exception e) {
        }
        Calendar calendarInicio = Calendar.getInstance();
        Calendar calendarFinal = Calendar.getInstance();
        calendarInicio.setTime(fechaInicio);
        calendarFinal.setTime(fechaLlegada);
        long milisegundos1 = calendarInicio.getTimeInMillis();
        long milisegundos2 = calendarFinal.getTimeInMillis();
        long diffSegundos = Math.abs((milisegundos2 - milisegundos1) / 1000);

        return String.valueOf(diffSegundos);

    }


    /**
     * Posts question i (1-based) from the arrays together with questid and user_email. If no
     * network is connected it only shows a toast, and that question is not sent by this call.
     */
    private void insert_answer(final Integer i) {

        if(verificaConexion(question_answ_template.this)) {

            StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                    constantes.INSERT_DBPAPQSA1,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            String mensaje;

                            try {

                                JSONObject json_response = new JSONObject(response);
                                // estado values 1 to 4 each toast the server's mensaje; any other
                                // number shows nothing. A missing estado or mensaje key throws
                                // JSONException and gives the connection-failure toast.
                                switch (Integer.parseInt(json_response.getString("estado"))) {
                                    case 1: {
                                        String mensaje_w = (json_response.getString("mensaje"));
                                        Toast toast1 = Toast.makeText(question_answ_template.this, mensaje_w, Toast.LENGTH_LONG);
                                        toast1.show();
                                        break;
                                    }
                                    case 2:
                                        mensaje = (json_response.getString("mensaje"));
                                        Toast toast2 = Toast.makeText(question_answ_template.this, mensaje, Toast.LENGTH_LONG);
                                        toast2.show();
                                        break;
                                    case 3:
                                        mensaje = (json_response.getString("mensaje"));
                                        Toast toast3 = Toast.makeText(question_answ_template.this, mensaje, Toast.LENGTH_LONG);
                                        toast3.show();
                                        break;
                                    case 4:
                                        mensaje = (json_response.getString("mensaje"));
                                        Toast toast4 = Toast.makeText(question_answ_template.this, mensaje, Toast.LENGTH_LONG);
                                        toast4.show();
                                        break;
                                }


                            } catch (JSONException e) {

                                Toast toast2 =
                                        Toast.makeText(getApplicationContext(),
                                                "Fallo en la conexión de internet", Toast.LENGTH_LONG);
                                toast2.show();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(question_answ_template.this, error.toString(), Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                public Map<String, String> getParams() throws AuthFailureError {

                    // Array values are read here, when Volley builds the body, not at the moment
                    // insert_answer was called.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("questid", questid);
                    params.put("user_email", user_email);
                    params.put("askid", askid_send[i-1]);
                    params.put("no_ask", no_ask[i-1]);
                    params.put("answ_1", answ_1[i-1]);
                    params.put("answ_2", answ_2[i-1]);
                    params.put("answ_3", answ_3[i-1]);
                    params.put("answ_4", answ_4[i-1]);
                    params.put("reply_answ", reply_answ[i-1]);
                    params.put("ind_veracity", ind_veracity[i-1]);

                    return params;
                }
            };

            requestQueue.add(jsonObjReq);
        }else{Toast toast1 = Toast.makeText(this,"No se detecta conexión de internet", Toast.LENGTH_LONG);
            toast1.show();}

    }


    /**
     * Returns true if any network the ConnectivityManager reports is in the CONNECTED state; an
     * empty list leaves the result false.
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
