/*
 * Main screen after login: a one-image gallery, a single notifications tab listing news rows
 * stored by databaseManager, and an options menu that leads to the other screens. onCreate first
 * stores notifications for missing profile data and builds the list. It then checks whether the
 * account is active: inactive accounts ask the server whether activation has happened, and active
 * ones download news into the database. All network calls are Volley POSTs on one queue that share
 * the pDialog field and read the email field. Questions, friends, profile and points require the
 * locally stored active flag to equal "1".
 */
package com.dortatec.dortatec.dortatec;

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
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TabHost;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class menu extends Activity{

    private databaseManager bbdd;
    /**
     * A new dialog is stored here by each request method. The callbacks cancel whichever dialog
     * the field holds when they run, and onDestroy dismisses it if it is still showing.
     */
    private ProgressDialog pDialog;
    /**
     * Created in onCreate and stopped in onDestroy, so requests can be queued only between those
     * two calls.
     */
    private RequestQueue requestQueue;
    private String url_new =  "menu";
    /**
     * Set in onCreate before either server check starts, and read by getParams when Volley builds
     * each request body.
     */
    private String email = "";

    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

        setContentView(R.layout.menu);

        Integer[] imagenes = {R.mipmap.dortatec_init};

        Gallery gallery = (Gallery) findViewById(R.id.gallery);

        gallery.setAdapter(new GalleryAdapter(this, imagenes));

        final TabHost TbH_menu = (TabHost) findViewById(R.id.tabHost_menu);

        TbH_menu.setup();

        TabHost.TabSpec tab1_menu = TbH_menu.newTabSpec("linearLayout_wall");

        // Only the tab that becomes current gets the selected background. Nothing here resets the
        // backgrounds of other tabs.
        TbH_menu.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override

            public void onTabChanged(String tabId) {

                int tab = TbH_menu.getCurrentTab();

                TbH_menu.getTabWidget().getChildAt(tab).setBackgroundResource(R.mipmap.barra_tab_select);
            }
        });

        tab1_menu.setIndicator("Notificaciones");
        tab1_menu.setContent(R.id.linearLayout_wall);
        TbH_menu.addTab(tab1_menu);

        bbdd = new databaseManager(getApplicationContext());
        requestQueue = Volley.newRequestQueue(this);

        ContentValues row_profile = bbdd.get();
        ContentValues row_interest = bbdd.get_interest();

        // Each gap in the profile adds a notification pointing to ".profileUser": a null birth
        // date, an empty province, or any of the five interest values still equal to "-1".
        if(row_profile.getAsString("fx_naci") == null)
        {
            bbdd.addNews("Debes indicar tu fecha de nacimiento",".profileUser");
        }
        if(row_profile.getAsString("no_prov").equals("")){

            bbdd.addNews("Debes indicar provincia",".profileUser");
        }
        if(row_interest.getAsString("family").equals("-1") ||
           row_interest.getAsString("work").equals("-1") ||
           row_interest.getAsString("society").equals("-1") ||
           row_interest.getAsString("health").equals("-1") ||
           row_interest.getAsString("fun").equals("-1")){

           bbdd.addNews("Debes rellenar tus intereses en Perfil",".profileUser");
        }

        // The list is built from this snapshot of stored news. Entries added to the database later
        // appear only after the activity is rebuilt.
        String[] news = bbdd.get_news();

        // With no stored news, the placeholder layout is made visible above the empty list.
        if(news.length == 0){
            RelativeLayout menu_layout_no_news = (RelativeLayout) findViewById(R.id.menu_layout_no_news);
            menu_layout_no_news.setVisibility(View.VISIBLE);
        }

        final ListView list_menu = (ListView) findViewById(R.id.listView_menu_main);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, news);

        list_menu.setAdapter(adapter);

        // A click passes the row's text to Update_flag_news, so rows are matched by their text.
        // refresh then recreates the activity to rebuild the list from the database.
        list_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Object listItem = list_menu.getItemAtPosition(position);

                bbdd.Update_flag_news(String.valueOf(listItem));

                refresh();

            }
        });

        ContentValues bbdd_in_active = bbdd.get_Profile_Active();

        // email must be assigned before checking_user or checking_news runs, because their
        // getParams callbacks read this field.
        email = bbdd.get().getAsString("email");

        // An in_active value of "0" asks the server whether the account has been activated. Any
        // other value fetches news instead.
        if(bbdd_in_active.getAsString("in_active").equals("0")){
            checking_user();
        }
        else{
            checking_news();
        }
    }

    @Override

    public boolean onCreateOptionsMenu(Menu optionsMenu) {

        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.menu_login, optionsMenu);

        return super.onCreateOptionsMenu(optionsMenu);

    }

    @Override

    public boolean onOptionsItemSelected(MenuItem item) {

        // Each handled item falls through to return true. Unknown ids go to the superclass.
        switch (item.getItemId()) {

            case R.id.questions:
                goToQuestions();
                break;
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
                // The suggestion dialog stays open when the message is empty and shows a toast.
                // Otherwise it sends the stored email and androidid with the chosen subject and
                // the message, then closes.
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.suggestions);
                dialog.setTitle(R.string.preferences_contact);

                // set the custom dialog components
                Button dialogButton = (Button) dialog.findViewById(R.id.button_suggestions);
                final Spinner spinner_contact = (Spinner) dialog.findViewById(R.id.spinner_contact);
                final EditText editText_contact = (EditText) dialog.findViewById(R.id.editText_contact);

                // if button is clicked with a message, send it and close the custom dialog
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!editText_contact.getText().toString().isEmpty()){
                            ContentValues userData = bbdd.get();
                            send_contact(userData.getAsString("email"),
                                    userData.getAsString("androidid"),
                                    spinner_contact.getSelectedItem().toString(),
                                    editText_contact.getText().toString());
                            dialog.dismiss();
                        }
                        else{
                            Toast.makeText(menu.this,"Debes rellenar un mensaje a enviar",Toast.LENGTH_LONG).show();
                        }
                    }
                });
                dialog.show();
                break;
            case R.id.menu_exit:

                new AlertDialog.Builder(this)
                        .setTitle("DortaTec - Salir")
                        .setIcon(R.mipmap.mini_icon_cian)
                        .setMessage("¿Quieres salir de DortaTec?")
                        .setCancelable( false )
                        .setNegativeButton("No",null)
                        .setPositiveButton("Si",new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int id) {
                                // CLEAR_TOP removes any activities above an existing loginActivity
                                // in the task, and the EXIT extra is set to true for that activity
                                // to read.
                                Intent intent = new Intent(menu.this, loginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("EXIT", true);

                                startActivity(intent);
                            }
                        }).show();

                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;

    }

    @Override

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A first Back press sends the whole task to the background instead of finishing this
        // activity. Back events with a repeat count, and all other keys, go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {

            moveTaskToBack(true);
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }


    /**
     * Starts a fresh instance and finishes this one with no transition animation, so the screen
     * redraws from the database with no visible change of screen.
     */
    public void refresh() {

        Intent refresh = new Intent(this, menu.class);
        startActivity(refresh);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * With in_active "1" the profile screen opens. Otherwise a toast asks the user to check the
     * stored email, a new menu instance is started without animation, and the method returns; the
     * current instance is not finished.
     */
    public void goToProfile() {

        Intent i;

        if(bbdd.get_Profile_Active().getAsString("in_active").equals("1")){
            i = new Intent(this, profileUser.class);
        }
        else{
            Toast.makeText(this,"Comprueba tu correo "+email+" para activar tu cuenta",Toast.LENGTH_LONG).show();
            i = new Intent(this, menu.class);
            startActivity(i);
            overridePendingTransition(0,0);
            return;
        }
        startActivity(i);
    }



    /**
     * Same activation gate as goToProfile, leading to the questions screen.
     */
    public void goToQuestions() {

        Intent i;

        if(bbdd.get_Profile_Active().getAsString("in_active").equals("1")){
            i = new Intent(this, questions_menu.class);
        }
        else{
            Toast.makeText(this,"Comprueba tu correo "+email+" para activar tu cuenta",Toast.LENGTH_LONG).show();
            i = new Intent(this, menu.class);
            startActivity(i);
            overridePendingTransition(0,0);
            return;
        }
        startActivity(i);
    }

    /**
     * Same activation gate as goToProfile, leading to the friends screen.
     */
    public void goToFriends() {

        Intent i;
        if(bbdd.get_Profile_Active().getAsString("in_active").equals("1")){
            i = new Intent(this, friends_menu.class);
        }
        else{
            Toast.makeText(this,"Comprueba tu correo "+email+" para activar tu cuenta",Toast.LENGTH_LONG).show();
            i = new Intent(this, menu.class);
            startActivity(i);
            overridePendingTransition(0,0);
            return;
        }
        startActivity(i);
    }

    /**
     * Same activation gate as goToProfile, leading to the points screen.
     */
    public void goToPoints() {

        Intent i;
        if(bbdd.get_Profile_Active().getAsString("in_active").equals("1")){
            i = new Intent(this, points_menu.class);
        }
        else{
            Toast.makeText(this,"Comprueba tu correo "+email+" para activar tu cuenta",Toast.LENGTH_LONG).show();
            i = new Intent(this, menu.class);
            startActivity(i);
            overridePendingTransition(0,0);
            return;
        }
        startActivity(i);
    }

    public void goToPreferences() {

        // Preferences open without checking the active flag.
        Intent i = new Intent(this, preferences.class);

        startActivity(i);
    }

    /**
     * Sends user_email to the activation endpoint. A reply with estado "1" and a nested
     * in_active.in_active of "1" stores "1" locally, which unlocks the goTo methods.
     */
    private void checking_user() {

        pDialog = new ProgressDialog(this);

        pDialog.setMessage(getString(R.string.loading));

        pDialog.show();

        // With no connected network, the dialog is cancelled and a toast is shown; no request is
        // queued.
        if(verificaConexion(this))
        {
            StringRequest jsonObjReq = new StringRequest(Request.Method.POST,

                    constantes.ACTIVE_USER_DBPAPUSP1,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            // Mostramos lo que nos responde el servicio REST
                            try {
                                JSONObject responde_json = new JSONObject(response);

                                if(responde_json.getString("estado").equals("1")){

                                    if(responde_json.getJSONObject("in_active").getString("in_active").equals("1")){

                                        bbdd.update_in_active("1");

                                        Toast.makeText(menu.this,"Perfil Activado :)",Toast.LENGTH_LONG).show();
                                    }
                                }
                                else
                                {
                                    // When estado is not "1", the server's mensaje is shown as it
                                    // arrives.
                                    String mensaje = responde_json.getString("mensaje");

                                    Toast.makeText(menu.this,mensaje,Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                // A reply that is not valid JSON, or that lacks an expected key,
                                // shows the connectivity toast.
                                Toast.makeText(getApplicationContext(),
                                        "Fallo en la conexión de internet",
                                        Toast.LENGTH_LONG).show();
                            }

                            // Runs after both the parsed and the failed-parse paths, so the dialog
                            // closes whenever a response arrives.
                            pDialog.cancel();

                        }

                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Mostramos el error de la petición
                    Toast.makeText(menu.this,error.toString(),Toast.LENGTH_LONG).show();

                    // On a Volley error, the error text is shown and the dialog is closed.
                    pDialog.cancel();

                }
            })
            {
                @Override
                public Map<String,String> getParams() throws AuthFailureError {

                    // Implementamos el mapeo clave-valor de los parámetros que nos pide el servicio REST

                    Map<String, String> params  = new HashMap<String, String>();

                    // Sent as a form-encoded POST field. The email is read when the request is
                    // built, not when this method was called.
                    params.put("user_email", email);

                    return params;

                };

            };

            // Usamos la cola de peticiones de la actividad

            // Hacemos la peticion

            requestQueue.add(jsonObjReq);

        }
        else
        {

            pDialog.cancel();

            Toast.makeText(this,"No se detecta conexión de internet",Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Sends user_email to the news endpoint and, when estado is "1", stores each element of the
     * news array through addNews.
     */
    private void checking_news() {

        pDialog = new ProgressDialog(this);

        pDialog.setMessage(getString(R.string.loading));

        pDialog.show();

        if(verificaConexion(this))
        {
            StringRequest jsonObjReq = new StringRequest(Request.Method.POST,

                    constantes.CHECKNEWS_DBPAPNEW1,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            // Mostramos lo que nos responde el servicio REST
                            try {
                                JSONObject json_response = new JSONObject(response);

                                if(json_response.getString("estado").equals("1")){

                                    JSONArray jsonArray = json_response.getJSONArray("news");

                                    // Each element needs no_new and url_act. A missing key throws
                                    // JSONException, which skips the remaining elements but keeps
                                    // those already stored.
                                    for (int i = 0; i < jsonArray.length(); i++)
                                    {
                                        JSONObject news = jsonArray.getJSONObject(i);

                                        String no_news = news.getString("no_new");

                                        String url_act = news.getString("url_act");

                                        // The list on screen was built earlier in onCreate, so
                                        // these rows appear only once the list is rebuilt, for
                                        // example by refresh.
                                        bbdd.addNews(no_news,url_act);
                                    }
                                }
                                else
                                {
                                    // Reading mensaje throws JSONException when the key is absent,
                                    // which leads to the connectivity toast. Its value is not
                                    // displayed.
                                    json_response.getString("mensaje");
                                }
                            } catch (JSONException e) {
                                Toast.makeText(getApplicationContext(),
                                        "Fallo en la conexión de internet",
                                        Toast.LENGTH_LONG).show();
                            }

                            pDialog.cancel();

                        }

                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Mostramos el error de la petición
                    Toast.makeText(menu.this,error.toString(),Toast.LENGTH_LONG).show();

                    pDialog.cancel();

                }
            })
            {
                @Override
                public Map<String,String> getParams() throws AuthFailureError {

                    // Implementamos el mapeo clave-valor de los parámetros que nos pide el servicio REST

                    Map<String, String> params  = new HashMap<String, String>();

                    params.put("user_email", email);

                    return params;

                };

            };

            // Usamos la cola de peticiones de la actividad

            // Hacemos la peticion

            requestQueue.add(jsonObjReq);

        }
        else
        {

            pDialog.cancel();

            Toast.makeText(this,"No se detecta conexión de internet",Toast.LENGTH_LONG).show();

        }
    }
    /**
     * Posts a contact message built from the suggestion dialog. All four arguments are final
     * because the getParams override of the anonymous request captures them.
     */
    private void send_contact(final String user_email,final String androidid,final String subject,final String message) {

        pDialog = new ProgressDialog(this);

        pDialog.setMessage(getString(R.string.loading));

        pDialog.show();

        if(verificaConexion(this))
        {
            StringRequest jsonObjReq = new StringRequest(Request.Method.POST,

                    constantes.SENDMAIL_CONTACT,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            try {

                                JSONObject responde_json = new JSONObject(response);

                                String estado = responde_json.getString("estado");

                                String mensaje = responde_json.getString("mensaje");

                                // The server's mensaje is shown whatever estado holds. A missing
                                // estado or mensaje key goes to the catch instead.
                                Toast.makeText(menu.this,mensaje,Toast.LENGTH_LONG).show();

                            } catch (JSONException e) {

                                Toast.makeText(getApplicationContext(),
                                        "Fallo en la conexión de internet",
                                        Toast.LENGTH_LONG).show();
                            }

                            pDialog.cancel();
                        }

                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Mostramos el error de la petición
                    Toast.makeText(menu.this,error.toString(),Toast.LENGTH_LONG).show();

                    pDialog.cancel();

                }
            })
            {
                @Override
                public Map<String,String> getParams() throws AuthFailureError {

                    // Implementamos el mapeo clave-valor de los parámetros que nos pide el servicio REST

                    Map<String, String> params  = new HashMap<String, String>();

                    // All four values go as form fields. The subject is the spinner's selected
                    // text.
                    params.put("user_email", user_email);
                    params.put("androidid", androidid);
                    params.put("message", message);
                    params.put("subject", subject);

                    return params;

                };

            };

            // Usamos la cola de peticiones de la actividad

            // Hacemos la peticion

            requestQueue.add(jsonObjReq);

        }
        else
        {
            pDialog.cancel();

            Toast.makeText(this,"No se detecta conexión de internet",Toast.LENGTH_LONG).show();

        }
    }

    @Override

    protected void onDestroy() {

        super.onDestroy();

        // The dialog is dismissed only if one was created and is still showing, because no request
        // may have run, or its callback may already have cancelled it.
        if (pDialog != null && pDialog.isShowing())
        {
            pDialog.dismiss();
        }

        // Stopping the queue stops its dispatchers, so queued requests are not sent after the
        // activity is gone.
        requestQueue.stop();

    }

    /**
     * Returns true if any network reported by ConnectivityManager is in the CONNECTED state. An
     * empty list returns false.
     */
    public static boolean verificaConexion(Context ctx)
    {

        boolean bConectado = false;

        ConnectivityManager connec = (ConnectivityManager)ctx.getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo[] redes = connec.getAllNetworkInfo();

        // The loop does not stop at the first connected network. The result stays true once any
        // entry matches.
        for(int i=0; i<redes.length; i++)
        {

            if(redes[i].getState() == NetworkInfo.State.CONNECTED)
            {

                bConectado = true;

            }

        }

        return bConectado;

    }

}
