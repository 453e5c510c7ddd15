/*
 * Shows the settings screen from the preferences XML, where four list settings (photo, email, age,
 * interest) are mirrored to a remote server and the account can be deleted. A setting changes only
 * after the server agrees: onPreferenceChange posts the choice and returns false, and the reply
 * handler writes the value and summary itself. The delete entry opens a confirmation dialog, then
 * posts the user's email and, on success, removes the local user and goes to the login screen.
 * Both flows read the email from the row loaded into bbdd_data in onCreate, and both share one
 * Volley queue that onDestroy stops.
 */
package com.dortatec.dortatec.dortatec;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.MenuItem;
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

public class preferences extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    /**
     * Handles to the four list settings; each gets this activity as its change listener, so
     * onPreferenceChange serves all of them and tells them apart only through the preference it
     * receives.
     */
    ListPreference photo;
    ListPreference mail;
    ListPreference age;
    ListPreference interesst;
    /**
     * Local database helper; bbdd_data holds the row read from it once in onCreate, and its
     * "email" value is sent with every request from this screen.
     */
    private databaseManager bbdd;
    private ContentValues bbdd_data;
    /**
     * Single Volley queue for both the settings update and the account deletion requests; created
     * in onCreate and stopped in onDestroy.
     */
    private RequestQueue requestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        //conexión base de datos interna
        bbdd = new databaseManager(this);
        // Loaded before any listener is attached, since the getParams overrides below read its
        // "email" value whenever a request body is built.
        bbdd_data = bbdd.get();
        requestQueue = Volley.newRequestQueue(this);

        ActionBar actionBar = getActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>  Ajustes </font>"));

        // Summaries come from the stored values; a key never saved gives the null default, which
        // leaves that summary blank.
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        //Referencias a los Preference.
        photo = (ListPreference) findPreference("photo_profile");
        mail = (ListPreference) findPreference("email_profile");
        age = (ListPreference) findPreference("age_profile");
        interesst = (ListPreference) findPreference("interest_profile");

        //Obtenemos el valor del summary que ya está marcado en las SharedPreferences.
        photo.setSummary(SP.getString("photo_profile", null));
        mail.setSummary(SP.getString("email_profile", null));
        age.setSummary(SP.getString("age_profile", null));
        interesst.setSummary(SP.getString("interest_profile", null));



        //Establecemos los listener de cada Preference.
        photo.setOnPreferenceChangeListener(this);
        mail.setOnPreferenceChangeListener(this);
        age.setOnPreferenceChangeListener(this);
        interesst.setOnPreferenceChangeListener(this);

        String username = SP.getString("username", "NA");

        // The "delete_test" entry holds no value; its click listener opens a non-cancelable
        // confirmation, and only the "Si" button starts the deletion request.
        Preference button = findPreference("delete_test");
        button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference)   {

                new AlertDialog.Builder(preferences.this)
                        .setTitle("DortaTec - Eliminar Cuenta")
                        .setIcon(R.mipmap.mini_icon_cian)
                        .setMessage("¿Quieres borrar para siempre tu cuenta?")
                        .setCancelable(false)
                        .setNegativeButton("No",null)
                        .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // The progress dialog is cancelled after the try/catch in the
                                // success listener and in the error listener, so it closes
                                // whichever callback Volley delivers.
                                final ProgressDialog pDialog = new ProgressDialog(preferences.this);
                                pDialog.setMessage(getString(R.string.loading));
                                pDialog.show();

                                StringRequest jsonObjReq = new StringRequest(Request.Method.POST,constantes.DELETE_DBPAPUSP1,
                                        new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {

                                                try {

                                                    JSONObject json_response = new JSONObject(response);
                                                    String estado = json_response.getString("estado");
                                                    // estado "1" means the server deleted the account:
                                                    // the local user is removed, then the login activity
                                                    // is started with CLEAR_TOP and an "EXIT" extra, so
                                                    // if it is already in the task the screens above it
                                                    // are closed. Values "2" and "3" show the server's
                                                    // mensaje; any other value only closes the progress
                                                    // dialog.
                                                    if (estado.equals("1")) {

                                                        bbdd.delUser();
                                                        Toast toast1 = Toast.makeText(preferences.this, "Usuario eliminado completamente", Toast.LENGTH_LONG);
                                                        toast1.show();
                                                        Intent intent = new Intent(preferences.this, loginActivity.class);
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        intent.putExtra("EXIT", true);
                                                        startActivity(intent);

                                                    } else if (estado.equals("2") || estado.equals("3")) {
                                                        String mensaje = (json_response.getString("mensaje"));
                                                        Toast toast1 = Toast.makeText(preferences.this, mensaje, Toast.LENGTH_LONG);
                                                        toast1.show();
                                                    }

                                                } catch (JSONException e) {
                                                    // Also reached when estado is "2" or "3" but the
                                                    // reply has no mensaje key, because getString throws
                                                    // JSONException for a missing key.
                                                    Toast toast1 = Toast.makeText(getApplicationContext(), "Fallo en la conexión de internet", Toast.LENGTH_LONG);
                                                    toast1.show();
                                                }
                                                pDialog.cancel();

                                            }
                                        },new Response.ErrorListener(){
                                    @Override
                                    public void onErrorResponse(VolleyError error){

                                        Toast toastError = Toast.makeText(preferences.this, error.toString(), Toast.LENGTH_LONG);
                                        toastError.show();
                                        pDialog.cancel();
                                    }
                                }){
                                    @Override
                                    public Map<String,String> getParams() throws AuthFailureError {
                                        Map<String,String> params = new HashMap<String, String>();
                                        params.put("user_email", bbdd_data.getAsString("email"));

                                        return params;
                                    }
                                };
                                requestQueue.add(jsonObjReq);
                            }
                        }).show();

                return true;
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, so requests still queued when the screen is
        // destroyed are not processed.
        requestQueue.stop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any menu item, including the up arrow enabled in onCreate, behaves like the back key.
        onBackPressed();

        return true;

    }

    /**
     * Este método se llamará automaticamente cada
     * vez que se produzca un cambio de valor en algún
     * Preference.
     */
    @Override
    public boolean onPreferenceChange(final Preference preference, final Object newValue) {

        // Each change shows a progress dialog and posts user_email, the setting's title as
        // no_private and the chosen value as data_private; the setting keeps its old value until
        // the server replies.
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.loading));
        pDialog.show();

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                constantes.INSERT_DBPAPPRV1,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        JSONObject response_json_obj;
                        String flat_login;

                        try {
                            response_json_obj = new JSONObject(response);
                            flat_login = response_json_obj.getString("estado");
                            // Only estado "1" applies the change: setValue persists the value and
                            // the summary is set by hand, because returning false below stops the
                            // framework from storing it. setValue does not call the change
                            // listener, so no second request is sent. Any other estado toasts the
                            // raw response, e.g. a reply of {"estado":"2"} is shown as that JSON
                            // text.
                            if (flat_login.equals("1")) {

                                ((ListPreference) preference).setValue(newValue.toString());
                                preference.setSummary(newValue.toString());

                            } else if (flat_login.equals("2")) {
                                Toast toast1 = Toast.makeText(preferences.this, response, Toast.LENGTH_LONG);
                                toast1.show();
                            } else {
                                Toast toast1 = Toast.makeText(preferences.this, response, Toast.LENGTH_LONG);
                                toast1.show();
                            }

                        } catch (JSONException e) {
                            Toast toast1 =
                                    Toast.makeText(getApplicationContext(),
                                            "Fallo en la conexión de internet", Toast.LENGTH_LONG);
                            toast1.show();
                        }

                        pDialog.cancel();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast toast1 = Toast.makeText(preferences.this, error.toString(), Toast.LENGTH_LONG);
                toast1.show();
                pDialog.cancel();
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("user_email", bbdd_data.getAsString("email"));
                // The preference's displayed title, not its key, tells the server which setting
                // changed, so renaming a title in the XML changes what is sent.
                params.put("no_private", preference.getTitle().toString());
                params.put("data_private", newValue.toString());

                return params;
            }
        };

        requestQueue.add(jsonObjReq);

        // Returning false rejects the change for now; the value is written only in the success
        // branch above, once the server confirms it.
        return false;
    }

}
