/*
 * Lets the user write a single quick-survey question with two to four answers and an optional
 * photo, then posts it to a server with Volley and stores it locally once the server accepts it.
 * onCreate reads the intent extras, decodes the photo into bm and wires the listeners. The finish
 * button validates the fields, encodes bm as Base64 PNG into photo_final, and copies device, user
 * and survey data from databaseManager into fields before calling insert_quest. Those fields are
 * shared with the request, which reads them in getParams. A success reply saves the question
 * through add_questfast and opens the questions menu.
 */
package com.example.dortatec.dortatec;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.graphics.BitmapCompat;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The String fields below carry state from the finish button's click handler to the Volley
 * request. They must be filled before insert_quest runs, because the request reads them rather
 * than taking arguments.
 */
public class question_fast_template extends Activity {
    private ImageView photo_quest;
    /**
     * Base64 text of the PNG bytes, or an empty string when the question has no photo; it is sent
     * as photo_quest and, with no photo, decoded again before the local save.
     */
    String photo_final;
    private EditText textView_ask_fast;
    private EditText editText_answ1_fast;
    private EditText editText_answ2_fast;
    private EditText editText_answ3_fast;
    private EditText editText_answ4_fast;
    public databaseManager bbdd;

    /**
     * Set from the "source" extra: "camera" or "gallery" select a decode branch in onCreate, and a
     * failed decode sets it to "none", which later means "no photo".
     */
    public String source;
    public String photo_name;
    public String questname;
    public String questid;
    public Integer askid;

    /**
     * PNG bytes of bm, set in the click handler; on a successful reply they are stored locally
     * with the question.
     */
    private byte[] byte_arr;
    private Bitmap bm;

    /**
     * These seven fields, with androidid and user_email, start empty and are filled from the two
     * databaseManager rows just before insert_quest; getParams sends each under a key of the same
     * name.
     */
    private String no_quest = "";
    private String provs = "";
    private String friends ="";
    private String nu_quest = "";
    private String type_quest = "";
    private String days_quest = "";
    private String androidid = "";
    private String user_email = "";
    private String fx_create = "";
    /**
     * Created once in onCreate; insert_quest adds every submission to it.
     */
    private RequestQueue requestQueue;

    protected void onCreate(Bundle icicle){
        super.onCreate(icicle);
        setContentView(R.layout.question_fast);
        requestQueue = Volley.newRequestQueue(this);

        // Built on the application context rather than the activity.
        bbdd = new databaseManager(this.getApplicationContext());

        photo_quest = (ImageView) findViewById(R.id.buttonansw1_photo);
        textView_ask_fast = (EditText) findViewById(R.id.imageView8_photo);
        final CheckBox checkBox_fast_answ3 = (CheckBox) findViewById(R.id.imageButton_make_photo);
        final CheckBox checkBox_fast_answ4 = (CheckBox) findViewById(R.id.imageView_ask);
        final Button button_fast_finish = (Button) findViewById(R.id.textView_ask_fast);
        editText_answ1_fast = (EditText) findViewById(R.id.imageView10_photo);
        editText_answ2_fast = (EditText) findViewById(R.id.imageView_3answ_photo);
        editText_answ3_fast = (EditText) findViewById(R.id.imageView_4answ_photo);
        editText_answ4_fast = (EditText) findViewById(R.id.button_only_text);

        // photo_name is a bare file name for camera photos and a full path for gallery photos;
        // questid selects the survey row read later through get_Fast_Quest.
        source = getIntent().getStringExtra("source");
        photo_name = getIntent().getStringExtra("photo_name");
        questname = getIntent().getStringExtra("questname");
        questid = getIntent().getStringExtra("questid");


        ActionBar actionBar;
        actionBar = getActionBar();
        assert actionBar != null;
        // The title is rendered as HTML so it shows in white, with the survey name appended after
        // the fixed label.
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>Pregunta Rápida:" + questname + "</font>"));

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds is reset to false in both branches before decoding, otherwise
        // decodeFile would return null and the question would lose its photo.
        options.inJustDecodeBounds = true;

        // Camera photos are looked up in the DortaTec folder of external storage; gallery photos
        // are decoded straight from the given path.
        if (source.equals("camera")){
            //archivo de cámara
            options.inSampleSize = 2;
            options.inJustDecodeBounds = false;
            bm = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/DortaTec/" + photo_name, options);
            // The image is forced to 600x800 whatever its aspect ratio, which also keeps the
            // upload size bounded; a file that cannot be decoded leaves the question without a photo.
            if (bm == null) {
                source = "none";
            } else {
                bm = Bitmap.createScaledBitmap(bm, 600, 800, true);
            }
            // When decoding failed, bm is null here and the image view is left without an image.
            photo_quest.setImageBitmap(bm);

        }else if(source.equals("gallery")){
            //archivo de galería
            options.inSampleSize = 2;
            options.inJustDecodeBounds = false;
            bm = BitmapFactory.decodeFile(photo_name, options);
            if (bm == null) {
                source = "none";
            } else {
                bm = Bitmap.createScaledBitmap(bm, 600, 800, true);
            }
            photo_quest.setImageBitmap(bm);
        }


        // Focusing the question field wipes it only while it holds the placeholder text, so text
        // typed earlier is kept.
        textView_ask_fast.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only the exact placeholder is cleared, so a question that differs even by one
                // character survives refocusing.
                if (hasFocus && textView_ask_fast.getText().toString().equals("Escribe tu pregunta")) {
                    textView_ask_fast.getText().clear();

                }
            }
        });

        //edición de encuestas. Activación de respuestas 3 y 4 especiales por el usuario. Si se intenta activar la 4 sin la 3 no se permite
        checkBox_fast_answ3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box shows the answer 3 field and hides the box itself, so the
                // answer cannot be switched off again from this screen.
                if(buttonView.isChecked()){
                    editText_answ3_fast.setVisibility(View.VISIBLE);
                    checkBox_fast_answ3.setVisibility(View.INVISIBLE);
                }

            }
        });

        checkBox_fast_answ4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()){
                    // Answer 4 is only unlocked once answer 3 is on. Otherwise the box is
                    // unchecked again, which re-enters this listener with the box unchecked, and
                    // the outer test skips that call.
                    if (checkBox_fast_answ3.isChecked()) {
                        editText_answ4_fast.setVisibility(View.VISIBLE);
                        checkBox_fast_answ4.setVisibility(View.INVISIBLE);
                    }else{
                        checkBox_fast_answ4.setChecked(false);
                        Toast.makeText(question_fast_template.this, "Debes activar primero la respuesta 3", Toast.LENGTH_LONG).show();
                    }

                }
            }

        });

        //Finalización de creación de encuesta rápida (esta vez necesita confirmación de servidor)
        button_fast_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each error path below dismisses this dialog; when every check passes it is
                // dismissed before the size check, and insert_quest opens one of its own.
                final ProgressDialog pDialog;
                // The dialog opens before any check, so every failing check must close it, as the
                // calls below do.
                pDialog = new ProgressDialog(question_fast_template.this);
                pDialog.setMessage(getString(R.string.hello_world));
                pDialog.show();

                // Every check overwrites mensaje, so only the last failing one is shown. With an
                // empty question and answers 1 and 2 both "Sí", the user sees only "Debes escribir
                // una pregunta".
                String mensaje = "";

                //comprobación de que no tenga respuestas repetidas
                if((editText_answ2_fast.getText().toString().equals(editText_answ4_fast.getText().toString())) && (!editText_answ2_fast.getText().toString().isEmpty() && !editText_answ4_fast.getText().toString().isEmpty())){
                    mensaje = "Las respuestas 2 y 4 no pueden ser iguales";
                    pDialog.dismiss();
                }
                if((editText_answ2_fast.getText().toString().equals(editText_answ3_fast.getText().toString())) && (!editText_answ2_fast.getText().toString().isEmpty() && !editText_answ3_fast.getText().toString().isEmpty())){
                    mensaje = "Las respuestas 2 y 3 no pueden ser iguales";
                    pDialog.dismiss();
                }
                if ((editText_answ3_fast.getText().toString().equals(editText_answ4_fast.getText().toString())) && (!editText_answ3_fast.getText().toString().isEmpty() && !editText_answ4_fast.getText().toString().isEmpty()) ){
                    mensaje = "Las respuestas 3 y 4 no pueden ser iguales";
                    pDialog.dismiss();
                }
                if((editText_answ1_fast.getText().toString().equals(editText_answ2_fast.getText().toString())) && (!editText_answ1_fast.getText().toString().isEmpty() && !editText_answ2_fast.getText().toString().isEmpty())) {
                    mensaje = "Las respuestas 1 y 2 no pueden ser iguales";
                    pDialog.dismiss();
                }
                if((editText_answ1_fast.getText().toString().equals(editText_answ4_fast.getText().toString())) &&(!editText_answ1_fast.getText().toString().isEmpty() && !editText_answ4_fast.getText().toString().isEmpty()) ){
                    mensaje = "Las respuestas 1 y 4 no pueden ser iguales";
                    pDialog.dismiss();
                }
                if((editText_answ1_fast.getText().toString().equals(editText_answ3_fast.getText().toString())) && (!editText_answ1_fast.getText().toString().isEmpty() && !editText_answ3_fast.getText().toString().isEmpty()) ){
                    mensaje = "Las respuestas 1 y 3 no pueden ser iguales";
                    pDialog.dismiss();
                }
                //comprobación de que todos los campos estén rellenos
                if (editText_answ1_fast.getText().toString().isEmpty() || editText_answ2_fast.getText().toString().isEmpty()){
                    mensaje =  "Debes rellenar siempre las respuestas 1 y 2";
                    pDialog.dismiss();
                }
                if (textView_ask_fast.getText().toString().isEmpty()){
                    mensaje = "Debes escribir una pregunta";
                    pDialog.dismiss();
                }

                // Stays 0 when there is no photo, so a photo-less question always passes the size
                // limit.
                int peso = 0;

                //si hay mensaje de error, se muestra el mensaje
                if (mensaje.equals("")){
                    // Only "none" means no photo; the encoding below expects bm to hold a decoded
                    // bitmap.
                    if(!source.equals("none")){
                        //encode de la imagen para subir al servidor (si hay imagen seleccionada)
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // PNG is lossless, so the quality argument of 50 has no effect on the
                        // output.
                        bm.compress(Bitmap.CompressFormat.PNG,50,stream);
                        byte_arr = stream.toByteArray();
                        photo_final = Base64.encodeToString(byte_arr,Base64.DEFAULT);
                        // The limit is measured on the bitmap's memory allocation, not on the
                        // encoded text. At four bytes per pixel, a 600x800 bitmap counts 1,920,000
                        // bytes.
                        peso = BitmapCompat.getAllocationByteCount(bm);
                    }else{
                        photo_final = "";
                    }


                    // Shows the computed byte count, 0 when there is no photo.
                    Toast.makeText(question_fast_template.this, String.valueOf(peso), Toast.LENGTH_LONG).show();
                    pDialog.dismiss();
                    //1000000 = 1 MB
                    // si el peso de la imagen supera el límite no permitimos seguir al usuario
                    if (peso < 6000000){
                        //envío de info general creación encuesta
                        ContentValues row_quest = bbdd.get();
                        ContentValues row_info_quest = bbdd.get_Fast_Quest(questid);

                        androidid = row_quest.getAsString("androidid");
                        user_email = row_quest.getAsString("email");
                        no_quest = row_info_quest.getAsString("no_quest");
                        provs = row_info_quest.getAsString("provs");
                        friends = row_info_quest.getAsString("friends");
                        nu_quest = row_info_quest.getAsString("nu_quest");
                        type_quest = row_info_quest.getAsString("type_quest");
                        days_quest = row_info_quest.getAsString("days_quest");
                        fx_create = row_info_quest.getAsString("fx_create");

                        insert_quest();
                    }else{
                        Toast.makeText(question_fast_template.this, "La foto elegida supera el tamaño máximo (6 MB)", Toast.LENGTH_LONG).show();


                    }
                }else{
                    // Validation errors leave every field as typed, so the user can correct them
                    // and press the button again.
                    Toast.makeText(question_fast_template.this, mensaje, Toast.LENGTH_LONG).show();
                }


            }
        });

    }

    /**
     * Sends the one-question survey to the server and stores it locally only on success; the
     * dialog is closed in every answered branch, a parse failure included.
     */
    private void insert_quest() {
        final ProgressDialog pDialog;
        // Endpoint that receives the one-question survey as form parameters.
        final String URL_SCRIPT = "https://api.example/access/data/db_inst_DBPAPQPQ1.php";

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.hello_world));
        pDialog.show();

        //comprobación de conexión a la red
        if (verificaConexion(this)) {
            StringRequest jsonObjReq = new StringRequest(Request.Method.POST, URL_SCRIPT,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            try {
                                JSONObject responde_json;
                                // The JSON object is read from the first "{", so any text the
                                // server prints before it is skipped.
                                responde_json = new JSONObject(response.substring(response.indexOf("{"), response.length()));

                                String estado = responde_json.getString("estado");
                                String mensaje = "";

                                // estado is read as an integer. Only 1 saves anything; 2, 3 and 4
                                // only show the server's mensaje. Any other value shows nothing,
                                // but the dialog is still closed after the switch.
                                switch (Integer.parseInt(estado)) {
                                    case 1:

                                        // With no photo, photo_final is empty and decodes to an
                                        // empty byte array, so the local row gets empty image
                                        // bytes.
                                        if (source.equals("none")){
                                            byte_arr = Base64.decode(photo_final,Base64.DEFAULT);
                                        }

                                        // The question and all four answers are read from the
                                        // fields at reply time, so they match what getParams sent
                                        // only if the user has not edited them meanwhile.
                                        bbdd.add_questfast(questid,textView_ask_fast.getText().toString(),
                                                editText_answ1_fast.getText().toString(), editText_answ2_fast.getText().toString(),
                                                editText_answ3_fast.getText().toString(),editText_answ4_fast.getText().toString() ,
                                                byte_arr);
                                        // Runs only after the local insert, on the success path.
                                        bbdd.updateFlag("0");
                                        mensaje = responde_json.getString("mensaje");

                                        //informo al usuario de que todo ha ido bien y redirecciono al usuario a la pantalla de encuestas
                                        Toast.makeText(question_fast_template.this, mensaje, Toast.LENGTH_LONG).show();
                                        // The menu is started without finishing this activity, so
                                        // it stays on the back stack.
                                        goToQuestions();
                                        break;

                                    case 2:
                                        mensaje = responde_json.getString("mensaje");
                                        Toast.makeText(question_fast_template.this, mensaje, Toast.LENGTH_LONG).show();

                                        break;

                                    case 3:
                                        mensaje = responde_json.getString("mensaje");
                                        Toast.makeText(question_fast_template.this, mensaje, Toast.LENGTH_LONG).show();
                                        break;

                                    case 4:
                                        mensaje = responde_json.getString("mensaje");
                                        Toast.makeText(question_fast_template.this, mensaje, Toast.LENGTH_LONG).show();
                                        break;

                                }
                                // Reached after every case of the switch, so the dialog closes
                                // whether or not the server accepted the survey.
                                pDialog.cancel();


                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Any malformed reply, a missing "estado" or "mensaje" key
                                // included, is reported to the user as a connection failure.
                                Toast.makeText(getApplicationContext(), "Fallo en la conexión de internet", Toast.LENGTH_LONG).show();
                                pDialog.cancel();
                            }
                        }

                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Transport and HTTP errors show Volley's own error text and close the
                            // dialog; nothing is stored locally.
                            Toast.makeText(question_fast_template.this, error.toString(), Toast.LENGTH_LONG).show();
                            pDialog.cancel();
                        }
                    }) {

                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("androidid", androidid );
                    params.put("user_email", user_email);

                    params.put("questid", questid);
                    params.put("no_quest", no_quest);
                    params.put("fx_create", fx_create);
                    params.put("provs", provs);
                    params.put("friends", friends);
                    params.put("nu_quest", nu_quest);
                    params.put("type_quest", type_quest);
                    params.put("days_quest", days_quest);

                    //1 = primera pregunta. Es la única y por eso directamente viene con este valor a manazo limpio
                    params.put("askid", "1");
                    params.put("no_ask", textView_ask_fast.getText().toString());
                    params.put("answ_1", editText_answ1_fast.getText().toString());
                    params.put("answ_2", editText_answ2_fast.getText().toString());
                    params.put("answ_3", editText_answ3_fast.getText().toString());
                    params.put("answ_4", editText_answ4_fast.getText().toString());

                    //ctrl == 1 la encuesta actual sólo va a tener una pregunta
                    params.put("ctrl", "1");

                    // Empty string when there is no photo, so the key is always present in the
                    // body.
                    params.put("photo_quest", photo_final);


                    return params;

                }
            };

            // The screen's one queue is used for every submission.
            requestQueue.add(jsonObjReq);

        } else {
            pDialog.cancel();
            Toast.makeText(this, "No se detecta conexión de internet", Toast.LENGTH_LONG).show();
        }
    }


    //Se redirecciona a las encuestas, menú principal
    public void goToQuestions() {
        Intent i = new Intent(this, questions_menu.class);
        startActivity(i);
    }

    //función para consutar si hay conectividad de red
    public static boolean verificaConexion(Context ctx) {
        boolean bConectado = false;
        ConnectivityManager connec = (ConnectivityManager) ctx.getSystemService(CONNECTIVITY_SERVICE);
        // No sólo wifi, también GPRS
        NetworkInfo[] redes = connec.getAllNetworkInfo();
        // este bucle devuelve true si hay conexión por WIFI o 3G

        for (int i = 0; i < redes.length; i++) {
            if (redes[i].getState() == NetworkInfo.State.CONNECTED) {
                bConectado = true;

            }
        }

        // Static so that other screens can call it with any Context.
        return bConectado;

    }
}
