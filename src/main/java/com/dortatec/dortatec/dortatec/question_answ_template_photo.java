/*
 * Shows one multiple-choice question of a quick quiz with its photo, stores which answer the user
 * taps and how many seconds it took, and moves through the quiz one question per screen. Each
 * answer starts a new instance of this activity with questid, askid and quest_answ_total in the
 * intent, so askid counts up from 1 until it equals the total. On the last answer a dialog, once
 * confirmed, marks the quiz as received in the local databaseManager, may award points, loads
 * every row to send into parallel arrays and posts each one through Volley before opening the
 * questions menu. The network is checked for each row, and server replies only show up as toasts.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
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

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class question_answ_template_photo extends Activity {

    public String questid;
    /**
     * 1-based position of the question on screen, read from the intent with a default of 1 and
     * incremented before it is passed to the next screen.
     */
    public Integer askid;
    /**
     * Number of questions in the quiz; when askid equals it, the next tap ends the quiz instead of
     * advancing.
     */
    public Integer quest_answ_total;
    public databaseManager bbdd;
    public String no_quest;
    private String user_email;
    /**
     * Parallel arrays with one slot per row to send, filled in alertFormElements and read by
     * insert_answer's request parameters at index i-1.
     */
    private String[] askid_send, no_ask, answ_1, answ_2, answ_3, answ_4, reply_answ, ind_veracity;
    private Locale spanish;
    /**
     * Created once when the quiz is submitted and shared by every request that insert_answer adds.
     */
    private RequestQueue requestQueue;

    //FUNCIÓN ONCREATE
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //PONGO LA VISTA
        setContentView(R.layout.question_answers_photo);

        // The same locale is used to format the click times here and to parse them back in
        // diferenciaFechas, so both sides read the same text.
        spanish = new Locale("es", "ES");
        //HORA DE INICIO PARA MEDIR EL TIEMPO DE RESPUESTA
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", spanish);
        // The start time is taken once, when this screen is created, and every answer button
        // measures from it, so each question's time covers only its own screen.
        Date before_click = new Date();
        String time_before_click =dateFormat.format(before_click);

        final TextView button_ask = (TextView) findViewById(R.id.textView_ask_photo);
        final ImageView image_ask = (ImageView) findViewById(R.id.imageView_ask_photo);
        final Button button_answ1 = (Button) findViewById(R.id.buttonansw1_photo);
        final Button button_answ2 = (Button) findViewById(R.id.buttonansw2_photo);
        final Button button_answ3 = (Button) findViewById(R.id.buttonansw3_photo);
        final Button button_answ4 = (Button) findViewById(R.id.buttonansw4_photo);
        final ImageView imageView_3answ = (ImageView) findViewById(R.id.imageView_3answ_photo);
        final ImageView imageView_4answ = (ImageView) findViewById(R.id.imageView_4answ_photo);

        ActionBar actionBar = getActionBar();
        questid = getIntent().getStringExtra("questid");
        askid = getIntent().getIntExtra("askid",1);
        quest_answ_total = getIntent().getIntExtra("quest_answ_total", 1);
        bbdd = new databaseManager(getApplicationContext());
        // The quiz row supplies no_quest, which is kept for the title and for the points entry
        // given when the quiz is finished.
        ContentValues row_one = bbdd.get_no_quest(questid);
        assert actionBar != null;
        no_quest = row_one.getAsString("no_quest");
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>Pregunta Rápida:" + row_one.getAsString("no_quest") + "</font>"));
        ContentValues bbdd_email_user = bbdd.get();
        user_email = bbdd_email_user.getAsString("email");
        {
            // The stored photo is a Base64 string; it is decoded to bytes and then to a bitmap,
            // and BitmapFactory returns null for bytes it cannot decode, leaving the image empty.
            ByteArrayInputStream imageStream = new ByteArrayInputStream(Base64.decode(bbdd.getPhotoQuest(questid), Base64.DEFAULT));
            Bitmap theImage = BitmapFactory.decodeStream(imageStream);
            image_ask.setImageBitmap(theImage);
        }


        // Loads the pending row for this quiz and this askid, which holds the question text and up
        // to four answer labels.
        ContentValues row = bbdd.get_answ_pdte(questid, askid);
        button_ask.setText(row.getAsString("no_ask"));
        button_answ1.setText(row.getAsString("answ_1"));
        button_answ2.setText(row.getAsString("answ_2"));
        button_answ3.setText(row.getAsString("answ_3"));
        button_answ4.setText(row.getAsString("answ_4"));

        // An empty label means the option does not exist, so its button is disabled and cannot
        // record an empty answer.
        if (button_answ1.getText().equals("")) {
            button_answ1.setEnabled(false);
        }

        if (button_answ2.getText().equals("")) {
            button_answ2.setEnabled(false);
        }

        // A missing third answer hides both the third and fourth images, while a missing fourth
        // hides only its own; a two-answer question therefore shows neither image and has buttons
        // 3 and 4 disabled.
        if (button_answ3.getText().equals("")) {
            button_answ3.setEnabled(false);
            imageView_3answ.setVisibility(View.INVISIBLE);
            imageView_4answ.setVisibility(View.INVISIBLE);
        }

        if (button_answ4.getText().equals("")) {
            button_answ4.setEnabled(false);
            imageView_4answ.setVisibility(View.INVISIBLE);
        }


        image_ask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The photo is read again from the database and passed on as the Base64 string,
                // not as the decoded bitmap.
                goToPhoto(bbdd.getPhotoQuest(questid));

            }
        });

        button_answ1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once goToNextQuestion has called finish(), further taps on this screen return
                // here without storing another answer or moving askid again.
                if (isFinishing()) {
                    return;
                }
                Date after_click = new Date();
                String time_after_click =dateFormat.format(after_click);
                // Colours the chosen button so the user sees which option was taken before the
                // screen changes.
                button_answ1.setBackgroundResource(R.color.answer_push);
                // Stores the chosen button's text, not its position, with the elapsed whole
                // seconds as a string under the current askid.
                bbdd.Update_Answ_RecvOne(questid, button_answ1.getText().toString(),askid,diferenciaFechas(time_before_click,time_after_click));
                // Integer.equals compares values, so with a total of 5, askid 3 becomes 4 and
                // opens a new screen, while askid 5 opens the closing dialog.
                if (askid.equals(quest_answ_total)) {
                    alertFormElements();
                } else {
                    askid++;
                    goToNextQuestion();
                }
            }
        });

        // The second, third and fourth buttons follow the same steps as the first, each storing
        // its own label.
        button_answ2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFinishing()) {
                    return;
                }
                Date after_click = new Date();
                String time_after_click =dateFormat.format(after_click);
                button_answ2.setBackgroundResource(R.color.answer_push);
                bbdd.Update_Answ_RecvOne(questid, button_answ2.getText().toString(),askid,diferenciaFechas(time_before_click,time_after_click));
                if (askid.equals(quest_answ_total)) {
                    alertFormElements();
                } else {
                    askid++;
                    goToNextQuestion();
                }

            }
        });

        button_answ3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFinishing()) {
                    return;
                }

                Date after_click = new Date();
                String time_after_click =dateFormat.format(after_click);
                button_answ3.setBackgroundResource(R.color.answer_push);
                bbdd.Update_Answ_RecvOne(questid, button_answ3.getText().toString(),askid,diferenciaFechas(time_before_click,time_after_click));
                if (askid.equals(quest_answ_total)) {
                    alertFormElements();
                } else {
                    askid++;
                    goToNextQuestion();
                }

            }
        });

        button_answ4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFinishing()) {
                    return;
                }
                Date after_click = new Date();
                String time_after_click =dateFormat.format(after_click);
                button_answ4.setBackgroundResource(R.color.answer_push);
                bbdd.Update_Answ_RecvOne(questid, button_answ4.getText().toString(),askid,diferenciaFechas(time_before_click,time_after_click));
                if (askid.equals(quest_answ_total)) {
                    alertFormElements();
                } else {
                    askid++;
                    goToNextQuestion();
                }

            }
        });
    }


    //FUNCIÓN GO TO SIGUIENTE PREGUNTA
    public void goToNextQuestion() {

        // Each question opens a fresh copy of this activity carrying questid, askid and
        // quest_answ_total, so every screen starts with its own start time and its own pending
        // row. The answered screen closes, so it cannot be answered again.
        Intent i = new Intent(this, question_answ_template_photo.class);
        i.putExtra("questid", questid);
        i.putExtra("askid", askid);
        i.putExtra("quest_answ_total", quest_answ_total);
        startActivity(i);
        // Passing 0 for both animations makes the switch to the next question look like the same
        // screen being refilled.
        overridePendingTransition( 0, 0);
        finish();
    }

    public void goToMenu() {
        // Opens the main menu without finishing this screen.
        Intent i = new Intent(this, menu.class);
        startActivity(i);
    }

    public void goToMenuQuest() {
        // Opens the questions menu without finishing this screen; it runs after all rows have been
        // handed to the queue.
        Intent i = new Intent(this, questions_menu.class);
        startActivity(i);
    }

    public void goToPhoto (String photo) {
        // The viewer receives the Base64 photo string under the extra "photo".
        Intent i = new Intent(this, view_photo.class);
        i.putExtra("photo", photo);
        startActivity(i);
    }

    private void showPhoto(Uri photoUri) {
        //Create the intent that starts the Photos app
        Intent intent = new Intent();
        //Set the intent's action to ACTION_VIEW
        intent.setAction(Intent.ACTION_VIEW);
        //Sets the intent's data and explicitly sets the data's mime type
        intent.setDataAndType(photoUri, "image/*");
        //Start the Photos app
        startActivity(intent);
    }

    //FUNCIÓN ALERT
    public void alertFormElements() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the dialog supplies its own container for the view.
        View vista = inflater.inflate(R.layout.question_results_answ, null, false);

        new AlertDialog.Builder(this)
                .setView(vista)
                .setIcon(R.mipmap.mini_icon_cian)
                .setTitle("Fin Pregunta Rápida")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        // The pending flag is read before insert_answ_recv runs, so the points
                        // check uses the value as it stood before that insert.
                        ContentValues flag = bbdd.getpdteFlg(questid);
                        bbdd.insert_answ_recv(questid);

                        // A flg_soure value below 2 earns 15 points, logged with the quiz's
                        // no_quest; 2 or more earns nothing.
                        if (flag.getAsInteger("flg_soure") < 2) {
                            bbdd.add_points("Contestar Pregunta Rápida", 15, no_quest);
                        }

                        //VOY A LA BBDD A COGER LA INFORMACION
                        Integer countAsk = bbdd.getCountAskSend(questid);

                        // Each array is sized to the number of rows to send, so a count of 0 gives
                        // empty arrays, no requests, and a straight move to the questions menu.
                        askid_send = new String[countAsk];

                        no_ask = new String[countAsk];

                        answ_1 = new String[countAsk];

                        answ_2 = new String[countAsk];

                        answ_3 = new String[countAsk];

                        answ_4 = new String[countAsk];

                        reply_answ = new String[countAsk];

                        ind_veracity = new String[countAsk];

                        // The queue must exist before the loop because insert_answer adds each
                        // request to this field.
                        requestQueue = Volley.newRequestQueue(question_answ_template_photo.this);

                        // Rows are fetched by 1-based position and stored at i-1; a count of 3
                        // runs i = 1, 2, 3 and fills slots 0, 1 and 2.
                        for (int i = 1; countAsk >= i; i++) {

                            ContentValues ask_data = bbdd.getAskNewSend(questid,i);

                            askid_send[i-1] = ask_data.getAsString("askid");
                            no_ask[i-1] = ask_data.getAsString("no_ask");
                            answ_1[i-1] = ask_data.getAsString("answ_1");
                            answ_2[i-1] = ask_data.getAsString("answ_2");
                            answ_3[i-1] = ask_data.getAsString("answ_3");
                            answ_4[i-1] = ask_data.getAsString("answ_4");
                            reply_answ[i-1] = ask_data.getAsString("reply_answ");
                            ind_veracity[i-1] = ask_data.getAsString("ind_veracity");

                            // The arrays are filled before this call because the request reads
                            // them by index when Volley asks for its parameters later, on its own
                            // thread.
                            insert_answer(i);

                        }

                            goToMenuQuest();

                    }
                }).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key only asks for confirmation: "No" stays on the question, and "Si" opens the
        // questions menu and closes this screen. Other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(question_answ_template_photo.this)
            .setTitle("DortaTec - Abandonar Pregunta Rápida")
            .setIcon(R.mipmap.mini_icon_cian)
            .setMessage("¿Quieres salir de Pregunta Rápida?")
            .setCancelable(false)
            .setNegativeButton("No", null)
            .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent(question_answ_template_photo.this, questions_menu.class);
                    startActivity (intent);
                    finish();
                }
            })
            .show();
            // Returning true consumes the back key, so the activity does not close unless "Si" is
            // chosen.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Parses both timestamps with the pattern used when they were taken and returns the absolute
     * gap in whole seconds as text; a start at 10:15:30 and a click at 10:16:05 give 35000 ms,
     * returned as "35". Because the pattern has no milliseconds, taps under a second apart return
     * "0".
     */
    public String diferenciaFechas(String inicio,String llegada){
        Date fechaInicio = null;
        Date fechaLlegada = null;
        // Formato de la fecha 'Texto' a comparar con el Date
        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", spanish);
        try {
            fechaInicio = formato.parse(inicio);
            fechaLlegada = formato.parse(llegada);
        } catch (ParseException ex) {
        } catch (Exception ex){
        }
        Calendar calendarInicio = Calendar.getInstance();
        Calendar calendarFinal = Calendar.getInstance();
        calendarInicio.setTime(fechaInicio);
        calendarFinal.setTime(fechaLlegada);
        long milisegundos1=calendarInicio.getTimeInMillis();
        long milisegundos2=calendarFinal.getTimeInMillis();
        // Math.abs keeps the result positive even if the arrival time is earlier than the start.
        long diferenciaMilisegundos=Math.abs(milisegundos2-milisegundos1);
        // Integer division drops any part of a second.
        long diffSegundos = diferenciaMilisegundos / 1000;
        return String.valueOf(diffSegundos);
    }


    //ENVÍO DE LA RESPUESTA AL SERVIDOR
    private void insert_answer (final Integer i) {

        // Without a connected network this row is not queued at all; only a toast reports it.
        if (verificaConexion (this)) {

            StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                    constantes.INSERT_DBPAPQSA1,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {

                                JSONObject json_response = new JSONObject (response);

                                // The server reports its result as a string field "estado", which
                                // is converted to a number for the switch.
                                switch (Integer.parseInt(json_response.getString("estado"))) {

                                    // Codes 1 to 4 each show the server's "mensaje" as a toast;
                                    // any other code shows nothing.
                                    case 1 :

                                        String mensaje_1 = json_response.getString("mensaje");

                                        Toast.makeText(question_answ_template_photo.this, mensaje_1, Toast.LENGTH_LONG).show();

                                        break;

                                    case 2 :

                                        String mensaje_2 = json_response.getString("mensaje");

                                        Toast.makeText(question_answ_template_photo.this, mensaje_2, Toast.LENGTH_LONG).show();

                                        break;

                                    case 3 :

                                        String mensaje_3 = json_response.getString("mensaje");

                                        Toast.makeText(question_answ_template_photo.this, mensaje_3, Toast.LENGTH_LONG).show();

                                        break;

                                        case 4 :

                                        String mensaje = json_response.getString("mensaje");
                                        Toast.makeText(question_answ_template_photo.this, mensaje, Toast.LENGTH_LONG).show();

                                    break;

                                }



                            } catch (JSONException e) {
                                // A reply that is not valid JSON or lacks "estado" or "mensaje" is
                                // reported to the user as an internet failure.
                                Toast.makeText(
                                        getApplicationContext(),
                                        "Fallo en la conexión de internet",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // Volley failures such as timeouts or HTTP errors are shown as the error's own
                    // text.
                    Toast.makeText(question_answ_template_photo.this, error.toString(), Toast.LENGTH_LONG).show();

                }
            }) {

                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // The parameters pair the quiz id and the user's email with the stored row at
                    // index i-1, sent as a form-encoded POST body.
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

            // Every answer goes through the one queue made when the quiz is sent.
            requestQueue.add(jsonObjReq);


        } else {

            Toast.makeText(this, "No se detecta conexión de internet", Toast.LENGTH_LONG).show();

        }
    }


    //FUNCIÓN VERIFICAR CONEXION
    public static boolean verificaConexion(Context ctx) {
        // Returns true as soon as any network reports CONNECTED, whether Wi-Fi or mobile, so a
        // disconnected Wi-Fi with live mobile data still counts as connected.
        boolean bConectado = false;
        ConnectivityManager connec = (ConnectivityManager) ctx.getSystemService(CONNECTIVITY_SERVICE);
        // No sólo wifi, también GPRS
        NetworkInfo[] redes = connec.getAllNetworkInfo();
        for (int i = 0; i < redes.length; i++) {
            // ¿Tenemos conexión? ponemos a true
            if (redes[i].getState() == NetworkInfo.State.CONNECTED) {
                // The loop does not stop at the first match; later networks cannot reset the flag
                // to false.
                bConectado = true;
            }
        }
        return bConectado;
    }
}
