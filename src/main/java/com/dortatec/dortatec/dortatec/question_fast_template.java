/*
 * Lets the user compose a quick question with two to four answers and an optional photo, checks
 * the input, posts it to a remote PHP endpoint, and stores it locally only after the server
 * accepts it. onCreate reads the intent extras, loads and scales the photo according to source,
 * and wires the listeners. The finish button validates the text, encodes the bitmap as Base64 PNG,
 * copies the user and question settings from databaseManager into fields, and then calls
 * insert_quest. insert_quest sends a Volley POST whose getParams reads those fields and the text
 * boxes. This is why the fields must be filled before insert_quest runs. On status 1 it saves the
 * question locally and opens questions_menu.
 */
package com.dortatec.dortatec.dortatec;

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
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class question_fast_template extends Activity {
    /**
     * Folder under the external storage root; the camera branch of onCreate builds the same path
     * again in a local variable.
     */
    static String strSDCardPathName = Environment.getExternalStorageDirectory()+"/"
            + "DortaTec/";
    private ImageView photo_quest;
    /**
     * Scaled photo shown in photo_quest and later compressed for upload; it is assigned only when
     * source is "camera" or "gallery".
     */
    private Bitmap bm;
    /**
     * PNG bytes of bm, handed to add_questfast once the server confirms the insert.
     */
    private byte [] byte_arr;
    private EditText textView_ask_fast,editText_answ1_fast, editText_answ2_fast, editText_answ3_fast, editText_answ4_fast;
    public String source;
    /**
     * Base64 text of the photo, sent as the photo_quest parameter; it is an empty string when
     * source is "none".
     */
    String photo_final;
    public databaseManager bbdd;
    public String photo_name;
    public String questname;
    public String questid;
    /**
     * These fields are copied from databaseManager rows in the finish handler just before
     * insert_quest, and getParams sends them as POST parameters.
     */
    private String no_quest="";
    private String provs="";
    private String friends="";
    private String nu_quest="";
    private String type_quest="";
    private String days_quest="";
    private String androidid="";
    private String user_email="";
    private String fx_create="";
    public Integer askid;
    private RequestQueue requestQueue;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_fast_template);
        requestQueue = Volley.newRequestQueue(this);
        bbdd = new databaseManager(getApplicationContext());
        photo_quest = (ImageView)findViewById(R.id.imageView_ask);
        textView_ask_fast = (EditText)findViewById(R.id.textView_ask_fast);
        final CheckBox checkBox_fast_answ3 = (CheckBox)findViewById(R.id.checkBox_fast_answ3);
        final CheckBox checkBox_fast_answ4 = (CheckBox)findViewById(R.id.checkBox_fast_answ4);
        final Button button_fast_finish = (Button)findViewById(R.id.button_fast_finish);
        editText_answ1_fast = (EditText)findViewById(R.id.editText_answ1_fast);
        editText_answ2_fast = (EditText)findViewById(R.id.editText_answ2_fast);
        editText_answ3_fast = (EditText)findViewById(R.id.editText_answ3_fast);
        editText_answ4_fast = (EditText)findViewById(R.id.editText_answ4_fast);
        // source must be non-null: it is compared with "camera" and "gallery" here, and with
        // "none" in the finish handler.
        source = getIntent().getStringExtra("source");
        photo_name = getIntent().getStringExtra("photo_name");
        questname = getIntent().getStringExtra("questname");
        questid = getIntent().getStringExtra("questid");

        ActionBar actionBar = getActionBar();
        assert actionBar != null;
        // The title is built as an HTML font tag so that the action bar shows white text, with
        // questname appended.
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + "Pregunta Rápida:" + questname + "</font>"));

        BitmapFactory.Options options = new BitmapFactory.Options();
        // For the camera, photo_name is a file name relative to the DortaTec folder and is
        // decoded at full size.
        if (source.equals("camera")){
            File sdCard = Environment.getExternalStorageDirectory();
            String StorageFolder = sdCard.toString()+ File.separator+"DortaTec"+File.separator;
            bm = BitmapFactory.decodeFile(StorageFolder + photo_name,options);
            // The photo is forced to a fixed size by orientation, without keeping its aspect
            // ratio: landscape becomes 250x180, portrait 200x180 and square 180x180. For example,
            // a 4000x3000 photo ends up 250x180. A file that cannot be decoded leaves the question
            // without a photo.
            if (bm == null) {
                source = "none";
            } else if (bm.getWidth() > bm.getHeight()) {
                bm = Bitmap.createScaledBitmap(bm, 250, 180, true);
            } else if (bm.getWidth() < bm.getHeight()) {
                bm = Bitmap.createScaledBitmap(bm, 200, 180, true);
            } else {
                bm = Bitmap.createScaledBitmap(bm, 180, 180, true);
            }
            photo_quest.setImageBitmap(bm);
        } else if (source.equals("gallery")){
            // For the gallery, photo_name is a full path, and inSampleSize 2 halves both
            // dimensions while decoding. For example, 4000x3000 decodes as 2000x1500 before being
            // scaled to 250x180.
            options.inSampleSize=2;
           bm = BitmapFactory.decodeFile(photo_name,options);
            if (bm == null) {
                source = "none";
            } else if (bm.getWidth() > bm.getHeight()) {
                bm = Bitmap.createScaledBitmap(bm, 250, 180, true);
            } else if (bm.getWidth() < bm.getHeight()) {
                bm = Bitmap.createScaledBitmap(bm, 200, 180, true);
            } else {
                bm = Bitmap.createScaledBitmap(bm, 180, 180, true);
            }
            photo_quest.setImageBitmap(bm);

        }

        // The field is cleared when it gains focus while it still holds the placeholder text, so
        // text typed earlier is kept.
        textView_ask_fast.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && textView_ask_fast.getText().toString().equals("Escribe tu pregunta")) {
                    textView_ask_fast.getText().clear();
                }
            }
        });

        // Checking box 3 reveals the answer 3 field and hides the checkbox, so it cannot be
        // unchecked; answer 3 can still be left empty.
        checkBox_fast_answ3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    editText_answ3_fast.setVisibility(editText_answ3_fast.VISIBLE);
                    checkBox_fast_answ3.setVisibility(checkBox_fast_answ3.INVISIBLE);

                }
            }
        });
        // Answer 4 can only be revealed after answer 3. Otherwise the box is reset, which fires
        // this listener again with isChecked false; the isChecked guard ignores that call.
        checkBox_fast_answ4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    if (checkBox_fast_answ3.isChecked()) {
                        editText_answ4_fast.setVisibility(editText_answ4_fast.VISIBLE);
                        checkBox_fast_answ4.setVisibility(checkBox_fast_answ4.INVISIBLE);

                    } else {
                        checkBox_fast_answ4.setChecked(false);
                        Toast.makeText(question_fast_template.this, "Debes activar primero la respuesta 3", Toast.LENGTH_LONG).show();

                    }
                }
            }
        });

        // Runs the validation checks in sequence, then either sends the question or shows the last
        // error found.
        button_fast_finish.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Each failed check dismisses the dialog; when every check passes it is dismissed
                // before the photo size check, and insert_quest shows its own.
                final ProgressDialog pDialog = new ProgressDialog(question_fast_template.this);
                pDialog.setMessage(getString(R.string.loading));
                pDialog.show();
                // Each failing check overwrites mensaje, so the last failing check in source order
                // wins. The question check outranks the required-answer check, which outranks the
                // duplicate checks. For example, an empty question together with equal answers 1
                // and 2 shows "Debes escribir una pregunta".
                String mensaje ="";

                // Duplicate checks skip pairs where either side is empty, so blank optional
                // answers 3 and 4 never clash. The comparison is exact and case-sensitive, so "Sí"
                // and "sí" both pass.
                if (editText_answ2_fast.getText().toString().equals(editText_answ4_fast.getText().toString()) && !editText_answ2_fast.getText().toString().isEmpty() && !editText_answ4_fast.getText().toString().isEmpty()) {
                    mensaje = "Las respuestas 2 y 4 no pueden ser iguales";
                    pDialog.dismiss();
                }
                if (editText_answ2_fast.getText().toString().equals(editText_answ3_fast.getText().toString()) && !editText_answ2_fast.getText().toString().isEmpty() && !editText_answ3_fast.getText().toString().isEmpty()) {
                    mensaje = "Las respuestas 2 y 3 no pueden ser iguales";
                    pDialog.dismiss();
                }
                if (editText_answ3_fast.getText().toString().equals(editText_answ4_fast.getText().toString()) && !editText_answ3_fast.getText().toString().isEmpty() && !editText_answ4_fast.getText().toString().isEmpty()) {
                    mensaje = "Las respuestas 3 y 4 no pueden ser iguales";
                    pDialog.dismiss();
                }
                if (editText_answ1_fast.getText().toString().equals(editText_answ2_fast.getText().toString()) && !editText_answ1_fast.getText().toString().isEmpty() && !editText_answ2_fast.getText().toString().isEmpty()) {
                    mensaje = "Las respuestas 1 y 2 no pueden ser iguales";
                    pDialog.dismiss();
                }
                if (editText_answ1_fast.getText().toString().equals(editText_answ4_fast.getText().toString()) && !editText_answ1_fast.getText().toString().isEmpty() && !editText_answ4_fast.getText().toString().isEmpty()) {
                    mensaje = "Las respuestas 1 y 4 no pueden ser iguales";
                    pDialog.dismiss();
                }
                if (editText_answ1_fast.getText().toString().equals(editText_answ3_fast.getText().toString()) && !editText_answ1_fast.getText().toString().isEmpty() && !editText_answ3_fast.getText().toString().isEmpty()) {
                    mensaje = "Las respuestas 1 y 3 no pueden ser iguales";
                    pDialog.dismiss();
                }
                if (editText_answ1_fast.getText().toString().isEmpty() || editText_answ2_fast.getText().toString().isEmpty()) {
                    mensaje = "Debes rellenar siempre las respuestas 1 y 2";
                    pDialog.dismiss();
                }
                // The question is trimmed first and is also rejected when it still holds the
                // placeholder text.
                if ((textView_ask_fast.getText().toString().trim().isEmpty()) || (textView_ask_fast.getText().toString().trim().equals("Escribe tu pregunta"))) {
                    mensaje = "Debes escribir una pregunta";
                    pDialog.dismiss();
                }

                // nByte stays 0 when there is no photo, so the size check below passes.
                int nByte = 0;
                if (mensaje.equals("")) {
                    if (!source.equals("none")) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // PNG is lossless, so the quality value 100 has no effect. Base64.DEFAULT
                        // inserts line breaks into the encoded text.
                        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        byte_arr = baos.toByteArray();
                        photo_final = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                        // This measures the bitmap's memory allocation, not the PNG length. At 4
                        // bytes per pixel a 250x180 bitmap needs 180000 bytes, which is under the
                        // 2000000 limit.
                        nByte = BitmapCompat.getAllocationByteCount(bm);
                    } else {
                        photo_final = "";
                    }
                    pDialog.dismiss();
                    if (nByte < 2000000) {
                        // get() supplies the device id and email; get_Fast_Quest(questid) supplies
                        // the settings of the parent question.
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
                    } else {
                        Toast.makeText(question_fast_template.this, "Debes reducir la calidad de la foto para continuar", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(question_fast_template.this, mensaje, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void insert_quest() {

        // This dialog is cancelled when a response arrives, parsed or not, when Volley reports an
        // error, or when there is no connection.
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.loading));
        pDialog.show();

        // Connectivity is checked first, so no request is queued while every network is down.
        if (verificaConexion(this)) {
            String show_quest_url = constantes.INSERT_DBPAPQPQ1;
            // The server answers with JSON text holding "estado" and "mensaje", which onResponse
            // parses by hand.
            StringRequest jsonObjReq = new StringRequest(Request.Method.POST, show_quest_url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject json_response = new JSONObject(response);
                                String estado = json_response.getString("estado");
                                String mensaje = "";

                                // estado 1 means success. Statuses 2 to 4 only show the server's
                                // message and keep the form open, so the user can edit and resend.
                                switch (Integer.parseInt(estado)) {
                                    case 1:
                                        // Without a photo, photo_final is empty, and decoding it
                                        // gives an empty array, so add_questfast receives empty
                                        // bytes instead of the unset byte_arr.
                                        if (source.equals("none")){
                                            byte_arr = Base64.decode(photo_final,Base64.DEFAULT);
                                        }
                                        // The local copy is written only after the server accepts
                                        // the question, using the current contents of the text
                                        // boxes.
                                        bbdd.add_questfast(questid,textView_ask_fast.getText().toString(),editText_answ1_fast.getText().toString(),editText_answ2_fast.getText().toString(),
                                                        editText_answ3_fast.getText().toString(),editText_answ4_fast.getText().toString(),byte_arr);
                                        bbdd.updateFlag("0");
                                        mensaje = json_response.getString("mensaje");
                                        Toast.makeText(question_fast_template.this, mensaje, Toast.LENGTH_LONG).show();
                                        // This activity is not finished, so it stays on the back
                                        // stack under questions_menu.
                                        goToQuestions();
                                        break;

                                    case 2:
                                        mensaje = json_response.getString("mensaje");
                                        Toast.makeText(question_fast_template.this, mensaje, Toast.LENGTH_LONG).show();
                                        break;

                                    case 3:
                                        mensaje = json_response.getString("mensaje");
                                        Toast.makeText(question_fast_template.this, mensaje, Toast.LENGTH_LONG).show();
                                        break;

                                    case 4:
                                        mensaje = json_response.getString("mensaje");
                                        Toast.makeText(question_fast_template.this, mensaje, Toast.LENGTH_LONG).show();
                                        break;
                                }

                                pDialog.cancel();
                            } catch (JSONException e) {
                                // Any malformed JSON in the response is reported to the user as a
                                // connection failure.
                                Toast.makeText(getApplicationContext(),
                                        "Fallo en la conexión de internet", Toast.LENGTH_LONG).show();
                                pDialog.cancel();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and HTTP failures show the text of the VolleyError.
                    Toast.makeText(question_fast_template.this, error.toString(), Toast.LENGTH_LONG).show();
                    pDialog.cancel();
                }
            }) {
                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("androidid", androidid);
                    params.put("user_email", user_email);
                    params.put("questid", questid);
                    params.put("no_quest", no_quest);
                    params.put("fx_create",fx_create);
                    params.put("provs", provs);
                    params.put("friends", friends);
                    params.put("nu_quest", nu_quest);
                    params.put("type_quest", type_quest);
                    params.put("days_quest", days_quest);
                    params.put("askid", "1");
                    params.put("no_ask", textView_ask_fast.getText().toString());
                    params.put("answ_1", editText_answ1_fast.getText().toString());
                    params.put("answ_2", editText_answ2_fast.getText().toString());
                    params.put("answ_3", editText_answ3_fast.getText().toString());
                    params.put("answ_4", editText_answ4_fast.getText().toString());
                    params.put("ctrl", "1");
                    params.put("photo_quest", photo_final);
                    return params;
                }
            };
            // The screen's one request queue is used for each submission.
            requestQueue.add(jsonObjReq);

        } else {
            pDialog.cancel();
            Toast.makeText(question_fast_template.this, "No se detecta conexión de internet", Toast.LENGTH_LONG).show();
        }

    }
    public void goToQuestions(){
        Intent i = new Intent(this,questions_menu.class);
        startActivity(i);
    }

    /**
     * Returns true if any network reported by getAllNetworkInfo is CONNECTED.
     */
    public static boolean verificaConexion(Context ctx) {
        boolean bConectado = false;
        ConnectivityManager connec = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No sólo wifi, también GPRS
        NetworkInfo[] redes = connec.getAllNetworkInfo();
        // este bucle debería no ser tan ñapa
        for (int i = 0; i < redes.length; i++) {
            // ¿Tenemos conexión? ponemos a true
            if (redes[i].getState() == NetworkInfo.State.CONNECTED) {
                // The loop does not stop at the first match, but the result is the same.
                bConectado = true;
            }
        }
        // Returns false when the array is empty or no network is connected.
        return bConectado;
    }

}
