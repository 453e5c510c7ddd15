/*
 * Serves as the app's entry screen, offering three ways to sign in: the Facebook LoginButton, an
 * email-and-password dialog, and a request to have the password emailed. On a Facebook login, a
 * Graph request reads name, email and gender into fields, a terms dialog is shown, and accepting
 * it posts the email to the server; estado 1 restores the returned profile into the local
 * database, estado 2 calls insertar to register, and other values toast the server message. The
 * password dialog posts its credentials and, on estado 1, runs the same restore. All requests
 * share one Volley queue built in onCreate and read the shared fields only when Volley builds each
 * body, so those fields must be set before the request is queued. The Facebook callback fires only
 * because onActivityResult forwards every result to callbackManager.
 */
package com.dortatec.dortatec.dortatec;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the framework Activity, so getActionBar below returns the platform action bar that
 * onCreate hides.
 */
public class loginActivity extends Activity{

    /**
     * Created in onCreate and fed every activity result by onActivityResult; without that
     * forwarding the LoginButton callback never receives the login outcome.
     */
    private CallbackManager callbackManager;
    /**
     * The Graph callback fills name, email, gender, device_phone and num_api, and insertar's
     * getParams reads them later, when the request is sent. Each click sets email_relogin and
     * passwd_relogin just before queuing its request, and onCreate reads android_id once.
     */
    private String email, name, gender, birthday,android_id,num_api,device_phone,email_relogin,passwd_relogin;
    /**
     * Opened in onCreate from the application context; the server replies write the restored
     * profile, the interest choices and the active flag into it.
     */
    private databaseManager bbdd;
    /**
     * One Volley queue shared by all three POST requests; Volley delivers responses on the main
     * thread, so the listeners can show toasts and touch dialogs directly.
     */
    private RequestQueue requestQueue;

    /**
     * Everything is wired in one pass. bbdd and requestQueue are assigned before any listener can
     * fire, and the Facebook SDK is initialized before setContentView inflates the layout that
     * holds the LoginButton.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Assigned first so the service check just below, and every later callback, can use the
        // same instance.
        bbdd = new databaseManager(getApplicationContext());
        Intent service = new Intent(this, Notify_Service.class);
        ContentValues row_notify = bbdd.ifexist();
        // The service is started only when the ContentValues from ifexist carries rows = true;
        // otherwise no service is started from this screen.
        if(row_notify.getAsBoolean("rows")){startService(service);}

        // Platform device identifier. insertar sends it as androidid and the password sign-in
        // stores it locally, while the Facebook restore stores the androidid returned by the
        // server instead.
        android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);


        // Must run before setContentView, because the inflated layout contains the SDK's
        // LoginButton.
        FacebookSdk.sdkInitialize(getBaseContext());
        setContentView(R.layout.activity_login);
        requestQueue = Volley.newRequestQueue(this);
        // Another screen can start this activity with the boolean extra EXIT set to true to end
        // the app. The process is killed here, so nothing below runs in that case, and the default
        // of false lets normal launches continue.
        boolean EXIT = this.getIntent().getBooleanExtra("EXIT", false);
        if (EXIT) {
            android.os.Process.killProcess(android.os.Process.myPid());
            super.onDestroy();
        }
        callbackManager = CallbackManager.Factory.create();
        final LoginButton loginButton = (LoginButton) findViewById(R.id.login_button);
        Button button_relogin = (Button) findViewById(R.id.btn_create_perfil_login);



        // The Graph callback later reads email and gender with getString, which throws
        // JSONException when a field is absent, for example when the user declines the email
        // permission; that exception is caught at the end of the callback.
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email", "user_birthday", "user_friends"));

        //Recoger fecha actual y adaptar texto derechos
        Calendar c = Calendar.getInstance();
        String age_today = String.valueOf(c.get(Calendar.YEAR));
        TextView textView_copyright = (TextView) findViewById(R.id.textView_copyright);
        textView_copyright.setText(getString(R.string.logon_copyrigth)+ " " + age_today);
        // Invoked after callbackManager receives the login result through onActivityResult;
        // onSuccess carries the access token used for the profile query.
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Asks the Graph API for the logged-in user's own profile. The callback runs when
                // the reply arrives, after executeAsync further down.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                try {


                                    // The values come from response.getJSONObject() rather than
                                    // the object parameter. Any missing key throws JSONException,
                                    // so the catch shows the connection-failure toast and the
                                    // terms dialog never appears.
                                    name = response.getJSONObject().getString("name");
                                    email = response.getJSONObject().getString("email");
                                    gender = response.getJSONObject().getString("gender");
                                    // Only the exact text "male" becomes "0"; every other value
                                    // becomes "1". insertar sends this code as the female
                                    // parameter and stores it in the local row.
                                    if(gender.equals("male")){
                                        gender="0";
                                    }else{gender="1";};
                                    // Spaces are removed before the name is sent or stored, so
                                    // "First Last" becomes "FirstLast".
                                    name = name.replace(" ", "");

                                    // Captured now so that insertar's getParams, which runs later
                                    // inside Volley, has them ready.
                                    device_phone = getDeviceName();
                                    // Formats the float from getAPIVerison, so a release "4.4.2"
                                    // ends up as "4.0" and a release "10" as "10.0".
                                    num_api = Float.toString(getAPIVerison());

                                    // The network step runs only from the positive button, so
                                    // nothing reaches the server until the user accepts.
                                    AlertDialog.Builder dialog = new AlertDialog.Builder(loginActivity.this);
                                    dialog.setTitle("DortaTec - Condiciones Servicio")
                                            .setIcon(R.mipmap.mini_icon_cian)
                                            .setMessage(getString(R.string.texto_legal))
                                            .setNegativeButton("Rechazar",new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialoginterface, int i) {
                                                    // Rejecting finishes this activity without calling
                                                    // logOut, so the Facebook session stays open.
                                                    finish();
                                                }
                                            })
                                            .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialoginterface, int i) {
                                                    // The Facebook session is dropped as soon as the
                                                    // user accepts. The profile values already copied
                                                    // into fields are all the later steps use, and the
                                                    // LoginButton returns to its logged-out state.
                                                    LoginManager.getInstance().logOut();
                                                    // Every exit from this step hides or cancels this
                                                    // dialog: the response listener, the error listener,
                                                    // and the no-connection branch.
                                                    final ProgressDialog pDialog = new ProgressDialog(loginActivity.this);
                                                    pDialog.setMessage(getString(R.string.loading));
                                                    pDialog.show();
                                                    // Checks only that some network reports CONNECTED; a
                                                    // request can still fail and reach onErrorResponse.
                                                    if(verificaConexion(loginActivity.this)){
                                                        // Posts only the Facebook email, and the integer in
                                                        // the reply's estado chooses the branch below.
                                                        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                                                                constantes.GET_DBPAPUSP1_face,
                                                                new Response.Listener<String>() {
                                                                    public void onResponse(String response) {
                                                                        try {
                                                                            JSONObject responde_json = new JSONObject(response);
                                                                            String mensaje="";
                                                                            // estado arrives as a string and is parsed to an
                                                                            // int. A value outside 1 to 4 matches no case, so
                                                                            // the only effect is hiding the progress dialog.
                                                                            switch(Integer.parseInt(responde_json.getString("estado"))){
                                                                                case 1:

                                                                                    // Case 1 carries the stored profile in reloginData;
                                                                                    // each key is read with getString, so any missing
                                                                                    // key sends control to the catch before anything is
                                                                                    // written locally.
                                                                                    JSONObject reloginData = responde_json.getJSONObject("reloginData");
                                                                                    String androidid = reloginData.getString("androidid");
                                                                                    String user_name = reloginData.getString("user_name");
                                                                                    String user_email = reloginData.getString("user_email");
                                                                                    String fx_birthdate = reloginData.getString("fx_birthdate");
                                                                                    String localitation = reloginData.getString("localitation");
                                                                                    String female = reloginData.getString("female");
                                                                                    String phone_model = reloginData.getString("phone_model");
                                                                                    String phone_number = reloginData.getString("phone_number");
                                                                                    String phone_api = reloginData.getString("phone_api");
                                                                                    String no_provincia = reloginData.getString("no_provincia");
                                                                                    String in_active = reloginData.getString("in_active");
                                                                                    // The photo arrives as Base64 text and is decoded to
                                                                                    // raw bytes for storage.
                                                                                    byte[] photo_profile = Base64.decode(reloginData.getString("photo_profile"), Base64.DEFAULT);
                                                                                    String family = reloginData.getString("family");
                                                                                    String work = reloginData.getString("work");
                                                                                    String society = reloginData.getString("society");
                                                                                    String health = reloginData.getString("health");
                                                                                    String fun = reloginData.getString("fun");


                                                                                    // The server sends interest choices as text, and
                                                                                    // each is turned into its 1-based position in the
                                                                                    // matching string-array resource.
                                                                                    List<String> list_interest_family = Arrays.asList(getResources().getStringArray(R.array.interest_family));
                                                                                    List<String> list_interest_work = Arrays.asList(getResources().getStringArray(R.array.interest_work));
                                                                                    List<String> list_interest_society = Arrays.asList(getResources().getStringArray(R.array.interest_society));
                                                                                    List<String> list_interest_health = Arrays.asList(getResources().getStringArray(R.array.interest_health));
                                                                                    List<String> list_interest_fun = Arrays.asList(getResources().getStringArray(R.array.interest_fun));

                                                                                    // The literal "null", which is what
                                                                                    // JSONObject.getString returns for a JSON null,
                                                                                    // leaves the local value untouched. Otherwise the
                                                                                    // third entry of interest_family becomes "3", and
                                                                                    // text not found in the array gives indexOf -1,
                                                                                    // which yields "0". The same rule applies to the
                                                                                    // four blocks below.
                                                                                    if(!family.equals("null")){
                                                                                        String fam_update = String.valueOf(list_interest_family.indexOf(family) + 1);
                                                                                        bbdd.update_interest("family", fam_update);
                                                                                    }
                                                                                    if(!work.equals("null")){
                                                                                        String wor_update = String.valueOf(list_interest_work.indexOf(work) + 1);
                                                                                        bbdd.update_interest("work", wor_update);
                                                                                    }
                                                                                    if(!society.equals("null")){
                                                                                        String soc_update = String.valueOf(list_interest_society.indexOf(society) + 1);
                                                                                        bbdd.update_interest("society", soc_update);
                                                                                    }
                                                                                    if(!health.equals("null")){
                                                                                        String hea_update = String.valueOf(list_interest_health.indexOf(health) + 1);
                                                                                        bbdd.update_interest("health", hea_update);
                                                                                    }
                                                                                    if(!fun.equals("null")){
                                                                                        String fun_update = String.valueOf(list_interest_fun.indexOf(fun) + 1);
                                                                                        bbdd.update_interest("fun", fun_update);
                                                                                    }

                                                                                    // Stores the row with the androidid from the server
                                                                                    // rather than this device's android_id. The photo is
                                                                                    // passed as the decoded bytes.
                                                                                    bbdd.add(androidid, user_name, user_email, fx_birthdate, localitation, female, phone_model, phone_number, phone_api, no_provincia, in_active, photo_profile);


                                                                                    // Opens the menu on top of this activity; finish is
                                                                                    // not called, so this screen stays in the back
                                                                                    // stack.
                                                                                    goToMenu();


                                                                                    break;
                                                                                // Case 2 registers the user through insertar, which
                                                                                // reads the name, email and gender fields set by the
                                                                                // Graph callback; the mensaje read here is not
                                                                                // shown.
                                                                                case 2:
                                                                                    mensaje = responde_json.getString("mensaje");
                                                                                    insertar();
                                                                                    break;
                                                                                // Cases 3 and 4 only show the server's mensaje text;
                                                                                // nothing is stored and the screen stays open.
                                                                                case 3:
                                                                                    mensaje = responde_json.getString("mensaje");
                                                                                    Toast.makeText(loginActivity.this, mensaje, Toast.LENGTH_LONG).show();
                                                                                    break;
                                                                                case 4:
                                                                                    mensaje = responde_json.getString("mensaje");
                                                                                    Toast.makeText(loginActivity.this, mensaje, Toast.LENGTH_LONG).show();
                                                                                    break;
                                                                            }
                                                                        } catch (JSONException e) {
                                                                            // A reply that is not JSON, or that lacks a required
                                                                            // key, lands here and shows the generic
                                                                            // connection-failure toast.
                                                                            Toast.makeText(getApplicationContext(), "Fallo en la conexión de internet", Toast.LENGTH_LONG).show();

                                                                        }
                                                                        // Runs after every handled reply, including the JSON
                                                                        // failure path, so the spinner never stays up once a
                                                                        // response arrives.
                                                                        pDialog.hide();
                                                                    }
                                                                }, new Response.ErrorListener() {
                                                            @Override
                                                            public void onErrorResponse(VolleyError error) {
                                                                // Network failures, timeouts and HTTP error statuses
                                                                // arrive here and are shown as the VolleyError text.
                                                                Toast.makeText(loginActivity.this, error.toString(),Toast.LENGTH_LONG).show();
                                                                pDialog.hide();
                                                            }
                                                        }) {

                                                            @Override
                                                            public Map<String, String> getParams() throws AuthFailureError {
                                                                HashMap<String, String> params = new HashMap<>();
                                                                params.put("user_email", email);
                                                                return params;
                                                            }
                                                        };

//                                                                                    inserta en la cola de peticiones
                                                        requestQueue.add(jsonObjReq);
                                                    }else{
                                                        // With no network the dialog is cancelled at once
                                                        // and nothing is queued.
                                                        pDialog.cancel();
                                                        Toast.makeText(loginActivity.this, "No se detecta conexión de internet", Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            });
                                    AlertDialog alert = dialog.create();
                                    alert.show();

                                } catch (JSONException e) {
                                    Toast.makeText(getApplicationContext(), "Fallo en la conexión de internet", Toast.LENGTH_LONG).show();
                                }

                            }
                        });
                Bundle parameters = new Bundle();

                // Selects which profile entries the Graph reply includes; the callback reads name,
                // email and gender from it.
                parameters.putString("fields", "id,name,email,gender,birthday");
                request.setParameters(parameters);
                // Sends the request without blocking, and the GraphJSONObjectCallback above
                // handles the reply.
                request.executeAsync();
            }
            @Override
            public void onCancel() {}

            @Override
            public void onError(FacebookException exception) {

                // Shows the text of the exception's cause in a long toast.
                Toast.makeText(getApplicationContext(), exception.getCause().toString(), Toast.LENGTH_LONG).show();

            }
        });
        ActionBar actionBar = getActionBar();
        assert actionBar != null;
        // Hides the action bar so the login layout fills the screen.
        actionBar.hide();
        databaseManager w = new databaseManager(getApplicationContext());
        final TextView label = (TextView) findViewById(R.id.textView3);
        final Button btn_login = (Button) findViewById(R.id.btn_create_perfil);
        final Button btn_login_login = (Button) findViewById(R.id.btn_create_perfil_login);

        // When ifexist reports rows, the label is shown, all sign-in buttons are hidden, and a tap
        // anywhere on the root layout opens the menu. Otherwise the create-profile button is shown
        // and the label is hidden. btn_login_login uses the same view id as button_relogin, so
        // hiding it also hides the password entry.
        ContentValues row = w.ifexist();
        if(row.getAsBoolean("rows")) {
            label.setVisibility(View.VISIBLE);
            btn_login.setVisibility(View.INVISIBLE);
            btn_login_login.setVisibility(View.INVISIBLE);
            loginButton.setVisibility(View.INVISIBLE);
            RelativeLayout initial = (RelativeLayout) findViewById(R.id.general);
            initial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToMenu();
                }
            });
        }else{
            btn_login.setVisibility(View.VISIBLE);
            label.setVisibility(View.INVISIBLE);
        }

        // Each tap builds a fresh untitled dialog with its own listeners. One button asks the
        // server to email the password; the other signs in with email and password.
        button_relogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(loginActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.activity_login_relogin);
                Button dialogButton = (Button) dialog.findViewById(R.id.button_init_relogin);
                Button button_forgetpassword = (Button) dialog.findViewById(R.id.button_forgetpassword);
                final EditText editText_email_relogin = (EditText) dialog.findViewById(R.id.editText_email_relogin);
                final EditText editText_pass_relogin  = (EditText) dialog.findViewById(R.id.editText_pass_relogin);




                button_forgetpassword.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the email field is needed here; when it is empty, a prompt toast is
                        // shown and nothing is sent.
                        if(!editText_email_relogin.getText().toString().isEmpty()){
                            email_relogin = editText_email_relogin.getText().toString();
                            final ProgressDialog pDialog = new ProgressDialog(loginActivity.this);
                            pDialog.setMessage(getString(R.string.loading));
                            pDialog.show();
                            if(verificaConexion(loginActivity.this)) {
                                // Posts email_relogin, which was set just above, to
                                // SENDMAIL_PASSWD.
                                StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                                        constantes.SENDMAIL_PASSWD,
                                        new Response.Listener<String>() {

                                            public void onResponse(String response) {
                                                try {


                                                    JSONObject json_response = new JSONObject(response);
                                                    String estado = json_response.getString("estado");

                                                    // The whole response JSON is shown as a toast before
                                                    // the outcome message.
                                                    Toast.makeText(loginActivity.this, json_response.toString(), Toast.LENGTH_LONG).show();
                                                    // androidid is read from reloginData when that
                                                    // object is present, and is empty otherwise. Success
                                                    // requires both estado "1" and a non-empty
                                                    // androidid; any other reply shows the server's
                                                    // mensaje, and if mensaje is missing the catch below
                                                    // runs.
                                                    String androidid = json_response.has("reloginData") ? json_response.getJSONObject("reloginData").getString("androidid") : "";

                                                    if (estado.equals("1") && !androidid.isEmpty()) {
                                                        Toast.makeText(loginActivity.this, "Te hemos enviado un email con tu contraseña", Toast.LENGTH_LONG).show();

                                                    } else {
                                                        String mensaje = json_response.getString("mensaje");
                                                        Toast.makeText(loginActivity.this, mensaje, Toast.LENGTH_LONG).show();

                                                    }
                                                } catch (JSONException e) {


                                                    Toast.makeText(getApplicationContext(), "Fallo en la conexión de internet", Toast.LENGTH_LONG).show();

                                                }
                                                // Hides the spinner after both success and JSON
                                                // failure.
                                                pDialog.hide();
                                            }
                                        }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Toast.makeText(loginActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                                        pDialog.hide();
                                    }
                                }) {

                                    @Override
                                    public Map<String, String> getParams() throws AuthFailureError {
                                        HashMap<String, String> params = new HashMap<>();
                                        // Read when Volley builds the body, so it carries the
                                        // email captured by this click.
                                        params.put("email_relogin", email_relogin);

                                        return params;
                                    }

                                };

//                                                                                    inserta en la cola de peticiones
                                requestQueue.add(jsonObjReq);
                            }else{
                                pDialog.cancel();
                                Toast.makeText(loginActivity.this, "No se detecta conexión de internet", Toast.LENGTH_LONG).show();
                            }
                        }else{
                            Toast.makeText(loginActivity.this, "Debes rellenar tu email", Toast.LENGTH_LONG).show();
                        }

                    }
                });

                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both fields must be non-empty. Their values are copied into fields
                        // because getParams runs later inside Volley, not during this click.
                        if(!editText_email_relogin.getText().toString().isEmpty() && !editText_pass_relogin.getText().toString().isEmpty()){



                            email_relogin = editText_email_relogin.getText().toString();
                            passwd_relogin =  editText_pass_relogin.getText().toString();
                            final ProgressDialog pDialog = new ProgressDialog(loginActivity.this);
                            pDialog.setMessage(getString(R.string.loading));
                            pDialog.show();
                            if(verificaConexion(loginActivity.this)) {
                                // Posts the email and password to GET_DBPAPUSP1; estado "1" means
                                // the credentials matched a stored profile.
                                StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                                        constantes.GET_DBPAPUSP1,
                                        new Response.Listener<String>() {

                                            public void onResponse(String response) {
                                                try {
                                                    String mensaje="";
                                                    JSONObject json_response = new JSONObject(response);
                                                    String estado = json_response.getString("estado");
                                                    // mensaje is read only for non-success replies, so a
                                                    // success reply does not need that key.
                                                    if(!estado.equals("1")){
                                                        mensaje = json_response.getString("mensaje");
                                                    }
                                                    if (estado.equals("1")) {
                                                        // Same restore as the Facebook case 1 branch, except
                                                        // the row is stored under this device's android_id
                                                        // instead of an identifier from the server.
                                                        JSONObject reloginData = json_response.getJSONObject("reloginData");
                                                        String user_name = reloginData.getString("user_name");
                                                        String user_email = reloginData.getString("user_email");
                                                        String fx_birthdate = reloginData.getString("fx_birthdate");
                                                        String localitation = reloginData.getString("localitation");
                                                        String female = reloginData.getString("female");
                                                        String phone_model = reloginData.getString("phone_model");
                                                        String phone_number = reloginData.getString("phone_number");
                                                        String phone_api = reloginData.getString("phone_api");
                                                        String no_provincia = reloginData.getString("no_provincia");
                                                        String in_active = reloginData.getString("in_active");
                                                        byte[] photo_profile = Base64.decode(reloginData.getString("photo_profile"), Base64.DEFAULT);
                                                        String family = reloginData.getString("family");
                                                        String work = reloginData.getString("work");
                                                        String society = reloginData.getString("society");
                                                        String health = reloginData.getString("health");
                                                        String fun = reloginData.getString("fun");


                                                        List<String> list_interest_family = Arrays.asList(getResources().getStringArray(R.array.interest_family));
                                                        List<String> list_interest_work = Arrays.asList(getResources().getStringArray(R.array.interest_work));
                                                        List<String> list_interest_society = Arrays.asList(getResources().getStringArray(R.array.interest_society));
                                                        List<String> list_interest_health = Arrays.asList(getResources().getStringArray(R.array.interest_health));
                                                        List<String> list_interest_fun = Arrays.asList(getResources().getStringArray(R.array.interest_fun));

                                                        // Applies the same "null" skip and 1-based index
                                                        // mapping as the Facebook branch; unmatched text
                                                        // again yields "0".
                                                        if(!family.equals("null")){
                                                            String fam_update = String.valueOf(list_interest_family.indexOf(family) + 1);
                                                            bbdd.update_interest("family", fam_update);
                                                        }
                                                        if(!work.equals("null")){
                                                            String wor_update = String.valueOf(list_interest_work.indexOf(work) + 1);
                                                            bbdd.update_interest("work", wor_update);
                                                        }
                                                        if(!society.equals("null")){
                                                            String soc_update = String.valueOf(list_interest_society.indexOf(society) + 1);
                                                            bbdd.update_interest("society", soc_update);
                                                        }
                                                        if(!health.equals("null")){
                                                            String hea_update = String.valueOf(list_interest_health.indexOf(health) + 1);
                                                            bbdd.update_interest("health", hea_update);
                                                        }
                                                        if(!fun.equals("null")){
                                                            String fun_update = String.valueOf(list_interest_fun.indexOf(fun) + 1);
                                                            bbdd.update_interest("fun", fun_update);
                                                        }

                                                        // Uses the local android_id, so the restored profile
                                                        // is bound to this device.
                                                        bbdd.add(android_id, user_name, user_email, fx_birthdate, localitation, female, phone_model, phone_number, phone_api, no_provincia, in_active, photo_profile);


                                                        // Opens the menu on top of this activity, which
                                                        // stays in the back stack.
                                                        goToMenu();

                                                    } else {
                                                        Toast.makeText(loginActivity.this, mensaje, Toast.LENGTH_LONG).show();

                                                    }
                                                } catch (JSONException e) {


                                                    Toast.makeText(getApplicationContext(), "Fallo en la conexión de internet", Toast.LENGTH_LONG).show();

                                                }
                                                // Removes the spinner once the reply has been
                                                // handled, whether or not it succeeded.
                                                pDialog.dismiss();
                                            }
                                        }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Toast.makeText(loginActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                                        pDialog.hide();
                                    }
                                }) {

                                    @Override
                                    public Map<String, String> getParams() throws AuthFailureError {
                                        HashMap<String, String> params = new HashMap<>();
                                        params.put("email_relogin", email_relogin);
                                        // Both credentials are sent as form fields, read from the
                                        // values set by this click.
                                        params.put("password_relogin", passwd_relogin);

                                        return params;
                                    }

                                };

//                                                                                    inserta en la cola de peticiones
                                requestQueue.add(jsonObjReq);
                            }else{
                                pDialog.cancel();
                                Toast.makeText(loginActivity.this, "No se detecta conexión de internet", Toast.LENGTH_LONG).show();
                            }
                            }else{
                            Toast.makeText(loginActivity.this, "Debes rellenar tu email y contraseña.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                // Shown only after both button listeners are attached, so neither button is ever
                // live without a handler.
                dialog.show();
            }
        });
    }

    /**
     * Forwards every result to callbackManager; this is how the LoginButton's login outcome
     * reaches the callback registered in onCreate.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * The View parameter matches the signature an android:onClick handler needs; the method starts
     * createPerfil on top of this screen.
     */
    public void goToCreatePerfil(View view){

        Intent i = new Intent(this, createPerfil.class);
        startActivity(i);
    }

    /**
     * Starts menu without finishing this activity. It is called after a restore, after a
     * registration, and on a tap on the root layout.
     */
    public void goToMenu(){
        Intent i = new Intent(this, menu.class);
        startActivity(i);
    }

    /**
     * Parses at most the first two characters of Build.VERSION.RELEASE as a float: "4.4.2" becomes
     * "4." and then 4.0, "10" becomes 10.0, and "8.1.0" becomes 8.0. Minor versions are dropped,
     * and text that does not parse is logged and left at the starting value of 1.0.
     */
    public static float getAPIVerison() {
        float apiLevel = 1.0f;
        try {
            StringBuilder strBuild = new StringBuilder();
            // Math.min keeps substring in range, so a one-character release such as "9" is used
            // whole.
            strBuild.append(android.os.Build.VERSION.RELEASE.substring(0, Math.min(2, android.os.Build.VERSION.RELEASE.length())));
            apiLevel = Float.valueOf(strBuild.toString());
        } catch (NumberFormatException e) {
            Log.e("myApp", "error retriving api version" + e.getMessage());
        }
        return apiLevel;
    }

    /**
     * Avoids repeating the maker when the model already starts with it: "ABC" with "ABC X1" gives
     * "ABC X1", and "ABC" with "Z9" gives "ABC Z9". The prefix test is case-sensitive and runs
     * before upper-casing, so "abc" with "ABC X1" gives "ABC ABC X1".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model.toUpperCase();
        } else {
            return manufacturer.toUpperCase() + " " + model.toUpperCase();
        }
    }

    /**
     * Registers the Facebook user on the server using the fields set by the Graph callback. Only
     * estado 1 stores a local row, marks it with update_in_active("1") and opens the menu; estado
     * 2 to 4 only toast the server message.
     */
    private void insertar(){
        final ProgressDialog pDialog = new ProgressDialog(loginActivity.this);
        pDialog.setMessage(getString(R.string.loading));
        pDialog.show();
        if(verificaConexion(loginActivity.this)){
            StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                    constantes.INSERT_DBPAPUSP1,
                    new Response.Listener<String>() {
                        public void onResponse(String response) {


                            try {

                                JSONObject responde_json = new JSONObject(response);
                                String mensaje="";
                                // Parsed the same way as the lookup reply; an estado outside 1 to
                                // 4 matches no case and only hides the spinner.
                                switch(Integer.parseInt(responde_json.getString("estado"))){
                                    case 1:
                                        mensaje = responde_json.getString("mensaje");
                                        new databaseManager(getApplicationContext());
                                        Toast.makeText(loginActivity.this, mensaje, Toast.LENGTH_LONG).show();
                                        // The local row mirrors what was sent: device id, name,
                                        // email, empty birthdate and location, the gender code,
                                        // the device name, "unknow" for the phone number, num_api
                                        // and an empty province. in_active and the photo are
                                        // passed as null, and in_active is then set to "1" on the
                                        // next line.
                                        bbdd.add(android_id,name,email,"","",gender,device_phone,"unknow",num_api,"",null,null);
                                        bbdd.update_in_active("1");
                                        goToMenu();
                                        break;
                                    case 2:
                                        mensaje = responde_json.getString("mensaje");
                                        Toast.makeText(loginActivity.this, mensaje, Toast.LENGTH_LONG).show();
                                        break;
                                    case 3:
                                        mensaje = responde_json.getString("mensaje");
                                        Toast.makeText(loginActivity.this, mensaje, Toast.LENGTH_LONG).show();
                                        break;
                                    case 4:
                                        mensaje = responde_json.getString("mensaje");
                                        Toast.makeText(loginActivity.this, mensaje, Toast.LENGTH_LONG).show();
                                        break;
                                }
                            } catch (JSONException e) {
                                Toast.makeText(getApplicationContext(), "Fallo en la conexión de internet", Toast.LENGTH_LONG).show();

                            }
                            pDialog.hide();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(loginActivity.this, error.toString(),Toast.LENGTH_LONG).show();
                    pDialog.hide();
                }
            }) {

                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("androidid", android_id);
                    params.put("user_name", name);
                    params.put("user_passw", "");
                    params.put("user_email", email);
                    params.put("fx_birthdate", "");
                    params.put("localitation", "unknow");
                    params.put("no_provincia", "");
                    params.put("cod_provincia", "");
                    params.put("female", gender);
                    params.put("fx_alter", "");
                    params.put("phone_model", device_phone);
                    params.put("phone_number", "unknow");
                    params.put("photo_profile", "");
                    params.put("phone_api", num_api);
                    params.put("des_register","facebook");
                    params.put("reserve1","");
                    params.put("reserve2", "");
                    params.put("reserve3", "");
                    params.put("reserve4", "");

                    return params;
                }
            };

//                        inserta en la cola de peticiones
            requestQueue.add(jsonObjReq);
        }else{
            // Without a network the spinner is cancelled and no registration request is queued.
            pDialog.cancel();
            Toast.makeText(this, "No se detecta conexión de internet", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Scans every network the system reports and returns true if any of them is CONNECTED, so
     * mobile data alone with Wi-Fi off still gives true. An empty array skips the loop and returns
     * false.
     */
    public static boolean verificaConexion(Context ctx) {
        boolean bConectado = false;
        ConnectivityManager connec = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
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
