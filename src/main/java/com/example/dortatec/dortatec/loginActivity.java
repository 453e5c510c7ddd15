/*
 * Runs the login screen. On start it checks the local database for a stored profile, starts the
 * notification service if there is one, and either lets a tap open the menu or shows the sign-in
 * controls. Facebook sign-in fetches profile fields through a Graph request and then calls
 * insertar, which registers them on the server; on success it stores them locally and opens the
 * menu. The relogin dialog posts an email and password, or just an email for the password
 * reminder, and on success rebuilds the local profile from the reply. Profile fields set by the
 * Facebook callback are read later by request bodies. All requests share one Volley queue.
 */
package com.example.dortatec.dortatec;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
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
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class loginActivity extends Activity {
    /**
     * This is the local profile store written by every success path. ReloginResponseListener also
     * reaches it through this field.
     */
    databaseManager bbdd;

    /**
     * Carries Facebook login results from onActivityResult to the LoginButton callback registered
     * in onCreate.
     */
    private CallbackManager callbackManager;
    /**
     * These hold the relogin dialog inputs. They are copied from the EditTexts on each click and
     * read later, when the requests build their bodies.
     */
    private String email_relogin;
    private String passwd_relogin;
    private String name;
    /**
     * Set from the Facebook profile. It is package-visible so that ReloginRequest can post it.
     */
    String email;
    private String birthday;
    private String gender;
    /**
     * The device identifier from Settings.Secure. It is sent when registering a Facebook profile
     * and is used as the key when the relogin dialog stores a profile.
     */
    private String android_id;
    private String device_phone;
    private String num_api;
    /**
     * One Volley queue serves every request from this screen. It must exist before any click
     * handler or insertar queues a request.
     */
    private RequestQueue requestQueue;


    /**
     * Crea la parte grafica de la Activity
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bbdd is created first because the profile check just below uses it.
        bbdd = new databaseManager(this.getApplicationContext());

        Intent i = new Intent(this, Notify_Service.class);

        // Looks up the profile row with id 1. Its "rows" flag tells whether a local profile
        // exists.
        ContentValues row_notify = bbdd.ifexist(1);

        // Notify_Service is started only when a local profile is already stored.
        if (row_notify.getAsBoolean("rows")) {
            this.startService(i);
        }

        android_id = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // The SDK is set up before setContentView inflates the layout that holds the Facebook
        // LoginButton.
        FacebookSdk.sdkInitialize(getBaseContext());
        setContentView(R.layout.activity_login);
        requestQueue = Volley.newRequestQueue(this);

        // An EXIT=true extra on the launching Intent ends this app's own process here instead of
        // building the screen.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            android.os.Process.killProcess(android.os.Process.myPid());
            super.onDestroy();
        }
        callbackManager = CallbackManager.Factory.create();
        //Boton de FB
        LoginButton loginButton = (LoginButton) findViewById(R.id.general);
        //boton de login que hemos creado
        Button button_relogin = (Button) findViewById(R.id.linearLayout);

        // Requests the Facebook permissions behind the email and birthday fields that are fetched
        // after login.
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email", "user_birthday", "user_friends"));

        // The label shows the login_registro string, a space, and the current year taken from
        // Calendar.
        Calendar c = Calendar.getInstance();
        String age_today = String.valueOf(c.get(Calendar.YEAR));

        TextView textView_copyright = (TextView) findViewById(R.id.btn_create_perfil);
        textView_copyright.setText(getString(R.string.login_registro) + " " + age_today);

        // On success, a Graph "me" request fetches the profile and passes it to insertar. Cancel
        // and error do nothing, so the screen simply stays as it is.
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            //Esto se llama cuando se ha inicializado la sesion
            @Override
            public void onSuccess(LoginResult loginResult) {

                                /*
                                 * If the access token is available already assign it.
								 *
								 */
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                // The callback runs when Graph answers. The fields it reads are requested through
                // the parameters set on this request before executeAsync.
                GraphRequest request = GraphRequest.newMeRequest(
                        accessToken,
                        new GraphRequest.GraphJSONObjectCallback() {

                            /**
                             * Para obtener los datos, se toma el token de sesion, y se piden los datos con el parametro fields
                             */
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
								/*
								 * obtenemos el email, el nombre, la fecha de
								 * nacimiento y el sexo
								 */

                                try {
                                    // getString throws JSONException when a field is missing. The
                                    // fields after it then stay unset and insertar is not called.
                                    name = object.getString("name");
                                    email = object.getString("email");
                                    birthday = object.getString("birthday");
                                    gender = object.getString("gender");
                                    // Device model and Android release are computed here so that
                                    // insertar's request body can send them with the profile.
                                    device_phone = getDeviceName();
                                    num_api = String.valueOf(getAPIVerison());

                                    // insertar's getParams reads name, email, birthday, gender,
                                    // device_phone and num_api when the body is built, so all of
                                    // them are assigned first.
                                    insertar();

                                } catch (JSONException e) {
                                    // A missing field is logged and shown as a short toast with
                                    // the exception text.
                                    e.printStackTrace();
                                    Toast toast = Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                /*Esto es para pedir la informacion*/
                parameters.putString("fields", "id,name,email,gender,birthday");
                // Asks only for the listed fields, which match the keys read in onCompleted.
                request.setParameters(parameters);
                request.executeAsync();

            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
            }
        });
        ActionBar actionBar = getActionBar();
        assert actionBar != null;
        actionBar.hide();

        //Comprobar si el usuario existe
        Integer _id = 1;
        // A second databaseManager instance repeats the same row-1 check to choose which controls
        // to show.
        databaseManager w = new databaseManager(getApplicationContext());
        TextView label = (TextView) findViewById(R.id.login_button);
        Button btn_login = (Button) findViewById(R.id.small);
        // btn_login_login and button_relogin are looked up by the same id, R.id.linearLayout, so
        // both refer to one view.
        Button btn_login_login = (Button) findViewById(R.id.linearLayout);

        ContentValues row = w.ifexist(_id);
        // With a stored profile, all sign-in controls are hidden, including the relogin button. A
        // tap anywhere on the large layout then opens the menu.
        if (row.getAsBoolean("rows")) {
            label.setVisibility(View.VISIBLE);
            btn_login.setVisibility(View.INVISIBLE);
            btn_login_login.setVisibility(View.INVISIBLE);
            loginButton.setVisibility(View.INVISIBLE);
            RelativeLayout initial = (RelativeLayout) findViewById(R.id.large);
            initial.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    goToMenu();
                }
            });

        } else {
            // Without a stored profile, btn_login is shown. The Facebook and relogin buttons keep
            // the visibility the layout gives them.
            btn_login.setVisibility(View.VISIBLE);
            label.setVisibility(View.INVISIBLE);
        }
        // Each tap builds a new dialog with its own listeners. The reminder and login buttons
        // share the dialog's email field.
        button_relogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(loginActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.activity_login_relogin);

                Button dialogButton = (Button) dialog.findViewById(R.id.editText_email_relogin);
                Button button_forgetpassword = (Button) dialog.findViewById(R.id.textView_passwd_relogin);
                final EditText editText_email_relogin = (EditText) dialog.findViewById(R.id.textView_copyright);
                final EditText editText_pass_relogin = (EditText) dialog.findViewById(R.id.textView_email_relogin);

                button_forgetpassword.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The password reminder needs only the email. An empty field shows a toast
                        // and sends nothing.
                        if (!editText_email_relogin.getText().toString().isEmpty()) {
                            email_relogin = editText_email_relogin.getText().toString();
                            // A new ProgressDialog is made per click. The response and error
                            // listeners hide it, and the offline branch cancels it.
                            final ProgressDialog pDialog = new ProgressDialog(loginActivity.this);
                            pDialog.setMessage(getString(R.string.hello_world));
                            pDialog.show();

                            // Connectivity is checked before queuing. When offline, no request is
                            // made.
                            if (verificaConexion(loginActivity.this)) {
                                String url = "https://server.example/access/data/db_SENDMAILPASSW.php";

                                // Posts email_relogin to the password-mail script. The reply is
                                // judged by estado together with reloginData.
                                StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                                        url,

                                        new Response.Listener<String>() {

                                            @Override
                                            public void onResponse(String response) {
                                                JSONObject json_response;

                                                try {
                                                    json_response = new JSONObject(response);
                                                    String estado = json_response.getString("estado");
                                                    // The whole JSON reply is shown first, followed by a
                                                    // second toast with the outcome.
                                                    Toast.makeText(loginActivity.this, json_response.toString(), Toast.LENGTH_LONG).show();
                                                    // optJSONObject gives null when reloginData is
                                                    // absent or is not an object, and that becomes an
                                                    // empty androidid.
                                                    JSONObject reloginData = json_response.optJSONObject("reloginData");
                                                    String androidid = reloginData != null ? reloginData.getString("androidid") : "";
                                                    // Success needs both estado "1" and a non-empty
                                                    // androidid. For example, estado "1" without
                                                    // reloginData falls to the else branch and shows
                                                    // mensaje.
                                                    if (estado.equals("1") && !androidid.isEmpty()) {
                                                        Toast.makeText(loginActivity.this, "Te hemos enviado un email con tu contraseña", Toast.LENGTH_LONG).show();
                                                    } else {
                                                        // A missing mensaje throws JSONException, which only
                                                        // prints a stack trace.
                                                        String mensaje = json_response.getString("mensaje");
                                                        Toast.makeText(loginActivity.this, mensaje, Toast.LENGTH_LONG).show();
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                // Sits after the try, so the dialog is hidden
                                                // whether parsing succeeds or fails.
                                                pDialog.hide();
                                            }

                                        },

                                        new Response.ErrorListener() {

                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                Toast toast = Toast.makeText(loginActivity.this, error.toString(), Toast.LENGTH_LONG);
                                                toast.show();
                                                pDialog.hide();
                                            }
                                        }

                                ) {

                                    @Override
                                    public Map<String, String> getParams() throws AuthFailureError {
                                        Map<String, String> params = new HashMap<String, String>();
                                        // Reads the activity field when the body is built, which
                                        // gives the value stored by the latest click.
                                        params.put("email_relogin", email_relogin);
                                        return params;
                                    }

                                };

                                requestQueue.add(jsonObjReq);
                            } else {
                                pDialog.cancel();
                                Toast.makeText(loginActivity.this, "No se detecta conexión de internet", Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Toast.makeText(loginActivity.this, "Debes rellenar tu email", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                dialogButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Login needs both the email and the password filled in. Otherwise only a
                        // toast is shown.
                        if (!editText_email_relogin.getText().toString().isEmpty() && !editText_pass_relogin.getText().toString().isEmpty()) {
                            email_relogin = editText_email_relogin.getText().toString();
                            passwd_relogin = editText_pass_relogin.getText().toString();

                            final ProgressDialog pDialog = new ProgressDialog(loginActivity.this);
                            pDialog.setMessage(getString(R.string.hello_world));
                            pDialog.show();

                            // Same connectivity gate as the reminder. When offline, the dialog is
                            // cancelled and nothing is queued.
                            if (verificaConexion(loginActivity.this)) {
                                String url = "https://server.example/access/data/db_get_DBPAPUSP1.php";

                                // Posts the email and password to the relogin script. On estado
                                // "1" the local profile is rebuilt from reloginData.
                                StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                                        url,

                                        new Response.Listener<String>() {

                                            @Override
                                            public void onResponse(String response) {
                                                JSONObject json_response;
                                                String mensaje = "";
                                                try {
                                                    json_response = new JSONObject(response);
                                                    String estado = json_response.getString("estado");
                                                    // mensaje is read only for failed replies, so a
                                                    // successful reply does not need to carry it.
                                                    if (!estado.equals("1")) {
                                                        mensaje = json_response.getString("mensaje");
                                                    }

                                                    if (estado.equals("1")) {
                                                        // All reloginData keys are read before any write.
                                                        // One missing key jumps to the catch and leaves the
                                                        // database unchanged.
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
                                                        String photo_profile_64 = reloginData.getString("photo_profile");
                                                        byte[] photo_profile = Base64.decode(photo_profile_64, Base64.DEFAULT);
                                                        String family = reloginData.getString("family");
                                                        String work = reloginData.getString("work");
                                                        String society = reloginData.getString("society");
                                                        String health = reloginData.getString("health");
                                                        String fun = reloginData.getString("fun");


                                                        // Uses the same interest encoding as
                                                        // ReloginResponseListener: the stored value is the
                                                        // 1-based position in the resource array.
                                                        List<String> list_interest_family = Arrays.asList(getResources().getStringArray(R.array.interest_family));
                                                        List<String> list_interest_work = Arrays.asList(getResources().getStringArray(R.array.interest_work));
                                                        List<String> list_interest_society = Arrays.asList(getResources().getStringArray(R.array.interest_society));
                                                        List<String> list_interest_health = Arrays.asList(getResources().getStringArray(R.array.interest_health));
                                                        List<String> list_interest_fun = Arrays.asList(getResources().getStringArray(R.array.interest_fun));

                                                        // For example, if interest_family holds three
                                                        // entries and family equals the second, indexOf
                                                        // gives 1 and "2" is stored. An unlisted value gives
                                                        // -1, and "0" is stored. The text "null" leaves the
                                                        // interest untouched.
                                                        if (!family.equals("null")) {
                                                            String fam_update = String.valueOf(list_interest_family.indexOf(family) + 1);
                                                            bbdd.update_interest("family", fam_update);
                                                        }
                                                        if (!work.equals("null")) {
                                                            String wor_update = String.valueOf(list_interest_work.indexOf(work) + 1);
                                                            bbdd.update_interest("work", wor_update);
                                                        }
                                                        if (!society.equals("null")) {
                                                            String soc_update = String.valueOf(list_interest_society.indexOf(society) + 1);
                                                            bbdd.update_interest("society", soc_update);
                                                        }
                                                        if (!health.equals("null")) {
                                                            String hea_update = String.valueOf(list_interest_health.indexOf(health) + 1);
                                                            bbdd.update_interest("health", hea_update);
                                                        }
                                                        if (!fun.equals("null")) {
                                                            String fun_update = String.valueOf(list_interest_fun.indexOf(fun) + 1);
                                                            bbdd.update_interest("fun", fun_update);
                                                        }

                                                        // The row is stored under this device's android_id,
                                                        // not an id from the reply. No androidid is read on
                                                        // this path.
                                                        bbdd.add(android_id, user_name, user_email, fx_birthdate, localitation,
                                                                female, phone_model, phone_number, phone_api, no_provincia, in_active, photo_profile);

                                                        goToMenu();

                                                    } else {
                                                        Toast.makeText(loginActivity.this, mensaje, Toast.LENGTH_LONG).show();
                                                    }
                                                } catch (JSONException e) {
                                                    // Any JSON problem, including a missing key, is
                                                    // reported to the user as an internet connection
                                                    // failure.
                                                    e.printStackTrace();
                                                    Toast.makeText(getApplicationContext(), "Fallo en la conexión de internet", Toast.LENGTH_LONG).show();
                                                }
                                                // Closes the dialog after a success, a failure
                                                // message or a parse error alike.
                                                pDialog.dismiss();
                                            }
                                        },
                                        new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                Toast toast = Toast.makeText(loginActivity.this, error.toString(), Toast.LENGTH_LONG);
                                                toast.show();
                                                // On a network or HTTP error, only the error text is
                                                // shown and nothing is stored.
                                                pDialog.hide();
                                            }
                                        }

                                ) {

                                    @Override
                                    public Map<String, String> getParams() throws AuthFailureError {
                                        Map<String, String> params = new HashMap<String, String>();
                                        params.put("email_relogin", email_relogin);
                                        // The password travels as a form field in the POST body.
                                        params.put("password_relogin", passwd_relogin);

                                        return params;
                                    }
                                };

                                requestQueue.add(jsonObjReq);

                            } else {
                                pDialog.cancel();
                                Toast.makeText(loginActivity.this, "No se detecta conexión de internet", Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Toast.makeText(loginActivity.this, "Debes rellenar tu email y contraseña.", Toast.LENGTH_LONG).show();
                        }
                    }
                });

                // The dialog is shown only after both button listeners are attached.
                dialog.show();
            }
        });
    }

    /**
     * Ayuda a poder utilizar la sesion de facebook en la aplicacion
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding to callbackManager delivers the Facebook login result to the callback
        // registered in onCreate. Without this, onSuccess is never reached.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Metodo que te envía al activity de creación del perfil
     */
    public void goToCreatePerfil(View view) {

        // Opens createPerfil on top of this activity. This activity is not finished and stays on
        // the back stack.
        Intent i = new Intent(this, createPerfil.class);
        startActivity(i);
    }

    /**
     * Metodo que te envía al activity del menu
     */
    public void goToMenu() {

        // Reached from every success path and from the stored-profile tap, including
        // ReloginResponseListener. This activity is not finished, so Back returns here.
        Intent i = new Intent(this, menu.class);
        startActivity(i);
    }

    /**
     * Esto es para saber que version esta usando
     */
    public static float getAPIVerison() {
        // Starts at 1 so that a release string that cannot be parsed still returns a value.
        float apiLevel = 1;
        try {
            String release = Build.VERSION.RELEASE;
            // Parses at most the first two characters of the release string. For example, "4.4"
            // becomes "4." and gives 4.0, "10" gives 10.0, and "7.1.1" gives 7.0. Text that is not
            // a number raises NumberFormatException, and the default is kept.
            apiLevel = Float.valueOf(release.substring(0, Math.min(2, release.length())));
        } catch (NumberFormatException exception) {
            Log.e("myApp", "error retriving api version" + exception.getMessage());
        }
        return apiLevel;
    }

    /**
     * Esto es para obtener el modelo del telefono y/o fabricante
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // startsWith is case-sensitive. With manufacturer "Acme", model "Acme X1" gives "ACME X1"
        // and model "X1" gives "ACME X1". Model "acme x1" gives "ACME ACME X1".
        if (model.startsWith(manufacturer)) {
            return model.toUpperCase();
        } else {
            return manufacturer.toUpperCase() + " " + model.toUpperCase();
        }
    }

    /**
     * Creamos el metodo para almacenar los datos
     */
    final void insertar() {
        // Called from the Facebook callback and from ReloginResponseListener status 2. Each time,
        // it posts whatever profile fields this activity holds at that moment.
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.hello_world));
        pDialog.show();

        // When offline, the dialog is cancelled and no registration is attempted.
        if (verificaConexion(this)) {
            String url = "https://server.example/access/data/db_inst_DBPAPUSP1.php";
            // Registers the Facebook profile on the server. Only estado 1 writes locally. Statuses
            // 2, 3 and 4 show mensaje, and other codes show the raw reply.
            StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                    url,

                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            JSONObject responde_json;
                            String mensaje;
                            try {
                                responde_json = new JSONObject(response);
                                switch (Integer.parseInt(responde_json.getString("estado"))) {

                                    case 2:
                                        mensaje = responde_json.getString("mensaje");
                                        Toast.makeText(loginActivity.this, mensaje, Toast.LENGTH_LONG).show();
                                        break;
                                    // Every status branch reads mensaje first. A reply without it
                                    // throws before anything is stored.
                                    case 1:
                                        mensaje = responde_json.getString("mensaje");
                                        new databaseManager(
                                                loginActivity.this.getApplicationContext());
                                        Toast.makeText(loginActivity.this, mensaje, Toast.LENGTH_LONG).show();


                                        // The local row gets placeholders for data Facebook does
                                        // not give: empty location and province, "unknow" for the
                                        // phone number, and null for in_active and the photo.
                                        bbdd.add(android_id, name, email, birthday, "",
                                                gender, device_phone, "unknow", num_api, "", null, null);

                                        // in_active is set to "1" in a separate step after the row
                                        // is added.
                                        bbdd.update_in_active("1");
                                        goToMenu();
                                        break;
                                    case 4:
                                        mensaje = responde_json.getString("mensaje");
                                        Toast.makeText(loginActivity.this, mensaje, Toast.LENGTH_LONG).show();
                                        break;

                                    case 3:
                                        mensaje = responde_json.getString("mensaje");
                                        Toast.makeText(loginActivity.this, mensaje, Toast.LENGTH_LONG).show();
                                        break;

                                    default:
                                        Toast.makeText(loginActivity.this, response, Toast.LENGTH_LONG).show();
                                        break;
                                }
                            } catch (JSONException e) {
                                // A parse error is only logged. The dialog still closes below.
                                e.printStackTrace();
                            }
                            pDialog.hide();
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast toast = Toast.makeText(loginActivity.this, error.toString(), Toast.LENGTH_LONG);
                            toast.show();
                            pDialog.hide();
                        }
                    }
            ) {

                // Values not known from Facebook are sent as empty strings or "unknow".
                // des_register marks the registration source as facebook.
                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // These fields are read at send time, so the Facebook callback must have set
                    // them before the request goes out.
                    params.put("androidid", android_id);
                    params.put("user_name", name);
                    params.put("user_passw", "");
                    params.put("user_email", email);
                    params.put("fx_birthdate", birthday);
                    params.put("localitation", "unknow");
                    params.put("no_provincia", "");
                    params.put("cod_provincia", "");
                    params.put("female", gender);
                    params.put("fx_alter", "");
                    params.put("phone_model", device_phone);
                    params.put("phone_number", "unknow");
                    params.put("photo_profile", "");
                    params.put("phone_api", num_api);
                    params.put("des_register", "facebook");

                    params.put("reserve1", "");
                    params.put("reserve2", "");
                    params.put("reserve3", "");
                    params.put("reserve4", "");
                    return params;
                }
            };

            requestQueue.add(jsonObjReq);
        } else {
            pDialog.cancel();
            Toast.makeText(this, "No se detecta conexión de internet", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Este método verifica si hay algún tipo de conexión
     */
    public static boolean verificaConexion(Context ctx) {
        boolean bConectado = false;
        // Returns true when any network listed by getAllNetworkInfo is CONNECTED, whatever its
        // type. An empty list gives false.
        ConnectivityManager connec = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No sólo wifi, también GPRS
        NetworkInfo[] redes = connec.getAllNetworkInfo();
        // este bucle debera obtener si estas conectado por wifi o redes móviles
        for (int i = 0; i < redes.length; i++) {
            // ¿Tenemos conexión? ponemos a true
            if (redes[i].getState() == NetworkInfo.State.CONNECTED) {
                // The loop continues after a match. The result depends only on whether at least
                // one network is connected.
                bConectado = true;
            }
        }
        return bConectado;
    }
}
