/*
 * Builds the friends screen. It lists the friends stored through databaseManager, lets the user
 * search the server by name or email, and offers add, invite, view and delete actions. Search,
 * invitation, profile view and the contact form each POST form fields with a Volley StringRequest
 * and parse the JSON reply by hand; "estado" equal to "1" marks success, and otherwise the
 * server's "mensaje" is shown. Search results go into a temporary table and are read back as three
 * parallel arrays whose indexes match the dialog list rows. Any change to the friend list goes
 * through refresh, which restarts the activity so onCreate reads the database again.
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
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in fields that the network callbacks write and the nested click listeners read,
 * so each field holds whatever the latest request stored.
 */
public class friends_menu extends Activity {

    /**
     * Adapter of the main friend list; it is rebuilt on every spinner selection before the
     * selected friend is read from it.
     */
    private listViewAdapter_friends adapter=null;
    /**
     * Name and email arrays handed to the main adapter, both sized in onCreate to getCountFriends;
     * this class never assigns their entries.
     */
    private String[] name_friends;
    private String[] email_friends;
    /**
     * Adapter of the search dialog list, replaced each time the search results are read back from
     * the temporary table.
     */
    private listViewAdapter_friends_dialog adapter2=null;
    /**
     * Local database helper created in onCreate and shared by every listener and network callback
     * in the activity.
     */
    private databaseManager bbdd;
    /**
     * Progress dialog used by the search and the contact form, and dismissed by onDestroy if still
     * showing; the invitation and profile requests use their own local dialogs instead.
     */
    private ProgressDialog pDialog;
    /**
     * The activity's one request queue, created in onCreate and stopped by onDestroy.
     */
    private RequestQueue requestQueue;
    /**
     * Search terms copied from the dialog fields when the button is pressed; the anonymous
     * getParams reads them from these fields when Volley builds the request body.
     */
    private String user_name;
    private String user_email;
    /**
     * Scratch values parsed from the current JSON row; every loop pass and every profile reply
     * overwrites them.
     */
    private String cod_provincia_json;
    private String female_json;
    private String age_json;
    private String fun_json;
    private String family_json;
    private String work_json;
    private String society_json;
    private String health_json;
    private String user_name_json;
    private String user_email_json;
    private String no_provincia_json;
    /**
     * The user's own email from the local record, sent with every search as user_email_myself.
     */
    private String user_email_myself;
    /**
     * Parallel arrays read back from the temporary search table; index i of each describes row i
     * of the dialog list, and a type of "1" selects the add path while any other value selects the
     * invite path.
     */
    private String[] friends_name;
    private String[] friends_email;
    private String[] friends_type;
    /**
     * Visibility values copied from each search row and passed on to addFriendsTMP.
     */
    private String vis_email;
    /**
     * Read from the profile reply and passed as the first argument of UpdateEmailFriends and
     * UpdatePhotoFriends.
     */
    private String vis_email_json;
    private String vis_photo;
    /**
     * Decoded photo bytes of the current row.
     */
    private byte[] photo_profile;

    /**
     * Reads the local user and friend count, chooses between the list and the empty-state layout,
     * may open ShowCurseFriends, then wires the search button and the per-friend spinner menu.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friends_menu);
        final ListView list_friends = (ListView) findViewById(R.id.listView3);
        final RelativeLayout not_friends = (RelativeLayout) findViewById(R.id.relativeLayout_not_friends);

        // Database Configuration
        bbdd = new databaseManager(this);
        requestQueue = Volley.newRequestQueue(this);
        // getCountFriends returns an Integer that is unboxed for the array size; with three stored
        // friends both arrays get length 3, holding null entries.
        name_friends = new String[bbdd.getCountFriends()];
        email_friends = new String[bbdd.getCountFriends()];
        // bbdd.get() returns a ContentValues for the local user; its "email" value identifies the
        // searcher in every search request.
        user_email_myself = bbdd.get().getAsString("email");

        // Mostramos el listview con amigos o el relativeLayout de no tienes amigos
        if(bbdd.getCountFriends().intValue() < 1) {
            list_friends.setVisibility(View.GONE);
            not_friends.setVisibility(View.VISIBLE);
        }else{
            list_friends.setVisibility(View.VISIBLE);
            not_friends.setVisibility(View.GONE);
        }

        // mostrode curse amigos
        if(bbdd.get().getAsString("in_curse_friends").equals("0")){
            Intent i = new Intent(this, ShowCurseFriends.class);
            startActivity(i);
        }

        // The main list adapter receives the two sized arrays built above.
        adapter = new listViewAdapter_friends(friends_menu.this, name_friends, email_friends);
        list_friends.setAdapter(adapter);

        final Button button_dialog = (Button) findViewById(R.id.button_friends_search);
        // The search button opens a title-less dialog with name and email fields, a search button
        // and a result list that stays hidden until a search runs.
        button_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // leemos los emails de los contactos del teléfono para poder invitarlos
                Cursor contacts = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS}, null, null, null);
                while (contacts != null && contacts.moveToNext()) {
                    bbdd.insertsmmail(contacts.getString(0));
                }
                if (contacts != null) contacts.close();
                final Dialog dialog = new Dialog(friends_menu.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.friends_dialog);
                final Button dialogButton = (Button) dialog.findViewById(R.id.button_dialog);
                final EditText editText_name_friend = (EditText) dialog.findViewById(R.id.editText_name_friend);
                final EditText editText_email_friend = (EditText) dialog.findViewById(R.id.editText_email_friend);
                final ListView dialog_listview = (ListView) dialog.findViewById(R.id.listView_search);

                // Validates the inputs, runs the server search and installs the row click handler
                // for the results.
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // At least one field must be non-empty and at least one must have two or
                        // more characters; name "a" with an empty email passes the first test but
                        // fails the second because both lengths are at most 1, while name "ab"
                        // reaches the search.
                        if(editText_name_friend.getText().toString().isEmpty() && editText_email_friend.getText().toString().isEmpty()) {
                            Toast.makeText(friends_menu.this, "Añade nombre o email a buscar", Toast.LENGTH_LONG).show();
                        }else if(editText_name_friend.getText().toString().length() <= 1 && editText_email_friend.getText().toString().length() <= 1){
                            Toast.makeText(friends_menu.this, "Añade como mínimo dos letras", Toast.LENGTH_LONG).show();
                        }else{
                            // mostramos el listView
                            dialog_listview.setVisibility(View.VISIBLE);
                            // borramos la tabla tmp de la búsqueda anterior
                            bbdd.delFriendsTMP();
                            // Stored in fields rather than locals because the anonymous getParams
                            // reads them later.
                            user_name = editText_name_friend.getText().toString();
                            user_email = editText_email_friend.getText().toString();

                            // cargar el Dialog
                            pDialog = new ProgressDialog(friends_menu.this);
                            pDialog.setMessage(getString(R.string.loading));
                            pDialog.show();

                            // Without any connected network the request is never built; the
                            // progress dialog is cancelled, a toast is shown, and the code after
                            // this block still rebuilds the list from local data.
                            if (verificaConexion(friends_menu.this)) {

                                // 2-Enviar datos a la página web donde esta codificada
                                String url = constantes.GET_DBPAPFRP1;
                                // POSTs user_email, user_name and user_email_myself as form fields
                                // and receives the reply as a plain string.
                                StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                                        url, new Response.Listener<String>() {

                                    @Override
                                    public void onResponse(String response) {
                                        try {

                                            // Pasamos el string a JSONObject
                                            JSONObject json_response  = new JSONObject (response);

                                            // "estado" equal to "1" means results follow in the
                                            // "friends" array; any other value shows the server's
                                            // "mensaje" and leaves the temporary table empty.
                                            String estado = json_response.getString("estado");
                                            if (estado.equals("1")) {

                                                // getJSONArray throws JSONException if "friends" is
                                                // absent, which lands in the catch below.
                                                JSONArray jsonArray = json_response.getJSONArray("friends");

                                                // borramos la tabla tmp
                                                bbdd.delFriendsTMP();

                                                for(int i=0; i< jsonArray.length(); i++)
                                                {

                                                    JSONObject friends = jsonArray.getJSONObject(i);

                                                    // obtenemos lo valores del JSON
                                                    user_name_json = friends.getString("user_name");
                                                    user_email_json = friends.getString("user_email");
                                                    cod_provincia_json = friends.getString("cod_provincia");
                                                    female_json = friends.getString("female");
                                                    photo_profile = Base64.decode(friends.getString("photo_profile"), Base64.DEFAULT);
                                                    vis_email = friends.getString("vis_email");
                                                    vis_photo = friends.getString("vis_photo");

                                                    // insertamospara crear el listView
                                                    bbdd.addFriendsTMP(user_name_json, user_email_json, cod_provincia_json, female_json, photo_profile, vis_email, vis_photo);

                                                }

                                                // Rebuilds the dialog list from the table just
                                                // filled, so list position i maps to index i of all
                                                // three arrays used by the click handler.
                                                friends_name = bbdd.getFriendsAllName();
                                                friends_email = bbdd.getFriendsAllEmail();
                                                friends_type = bbdd.getFriendsAllType();

                                                adapter2 = new listViewAdapter_friends_dialog(friends_menu.this, friends_email, friends_name, friends_type);
                                                dialog_listview.setAdapter(adapter2);
                                                adapter2.notifyDataSetChanged();

                                            }else {
                                                // The server's own message is shown for any
                                                // non-success reply, such as no matches.
                                                String mensaje = json_response.getString("mensaje");
                                                Toast.makeText(friends_menu.this, mensaje, Toast.LENGTH_LONG).show();
                                            }

                                        } catch (JSONException e) {
                                            // A malformed reply or a missing key lands here and is
                                            // reported to the user as a connection failure.
                                            Toast.makeText(getApplicationContext(), "Fallo en la conexión de internet", Toast.LENGTH_LONG).show();
                                        }

                                        // Runs after both the success and the JSON-error paths, so
                                        // the progress dialog always closes once a reply arrives.
                                        pDialog.cancel();
                                    }

                                },

                                        new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {

                                                // Network and HTTP errors show Volley's error text
                                                // and close the progress dialog.
                                                Toast.makeText(friends_menu.this, error.toString(), Toast.LENGTH_LONG).show();
                                                pDialog.cancel();
                                            }
                                        })
                                {

                                    @Override
                                    protected Map<String, String> getParams() throws AuthFailureError {
                                        // Supplies the urlencoded POST body from the fields
                                        // captured when the button was pressed.
                                        Map<String, String> params = new HashMap<String, String>();
                                        params.put("user_email", user_email);
                                        params.put("user_name", user_name);
                                        params.put("user_email_myself", user_email_myself);

                                        return params;
                                    }

                                };

                                // 3-Añader la petición a la cola
                                requestQueue.add(jsonObjReq);

                            }else{
                                pDialog.cancel();
                                Toast.makeText(friends_menu.this, "No se detecta conexión de internet", Toast.LENGTH_LONG).show();
                            }

                            // Volley delivers the reply later on the main thread, so this rebuild
                            // runs first and shows only the phone contacts, the temporary table
                            // having been emptied above; onResponse rebuilds the list again once
                            // results arrive.
                            friends_name = bbdd.getFriendsAllName();
                            friends_email = bbdd.getFriendsAllEmail();
                            friends_type = bbdd.getFriendsAllType();

                            adapter2 = new listViewAdapter_friends_dialog(friends_menu.this, friends_email, friends_name, friends_type);
                            dialog_listview.setAdapter(adapter2);
                            adapter2.notifyDataSetChanged();

                            // Clic on listView dialog
                            dialog_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @SuppressWarnings({"deprecation", "deprecation"})
                                @Override
                                public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                                    TextView txtemails = (TextView) dialog_listview.findViewById(R.id.list_row_email_dialog);
                                    final Object item = dialog_listview.getItemAtPosition(position);

                                    // Rows of type "1" get an add-friend confirmation; every other
                                    // type gets an email invitation confirmation instead.
                                    if (friends_type[position].equals("1")) {

                                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(friends_menu.this);

                                        // Setting Dialog Title
                                        alertDialog.setTitle("DortaTec - Añadir Amigo");
                                        // Icon Of Dialog
                                        alertDialog.setIcon(R.mipmap.mini_icon_cian);
                                        // Setting Dialog Message
                                        alertDialog.setMessage("¿Quieres añadir a " + friends_name[position] + " como amig@ ? ").setCancelable(false).setNegativeButton("No", null);

                                        // on pressing the confirm Button pressed
                                        alertDialog.setPositiveButton("Si", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                // evitamos repetir el email seleccionado
                                                if (!bbdd.getFriendExist(friends_email[position].trim()).getAsBoolean("existEmail")) {
                                                    bbdd.addFriends(friends_email[position].trim());
                                                    // Restarts the activity so the main list is rebuilt
                                                    // from the database including the new friend.
                                                    refresh();
                                                } else {
                                                    // Duplicates only produce a toast; the dialog and
                                                    // the database stay as they are.
                                                    Toast.makeText(friends_menu.this, friends_email[position].trim() + " ya es amigo tuyo", Toast.LENGTH_LONG).show();
                                                }

                                            }
                                        });

                                        // showing Alert message
                                        alertDialog.show();

                                    } else {

                                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(friends_menu.this);

                                        // Setting Dialog Title
                                        alertDialog.setTitle("DortaTec - Invitación");
                                        // Icon Of Dialog
                                        alertDialog.setIcon(R.mipmap.mini_icon_cian);
                                        // Setting Dialog Message
                                        alertDialog.setMessage("¿Quieres invitar a " + friends_email[position] + " a usar DortaTec? ").setCancelable(false).setNegativeButton("No", null);

                                        // on pressing the confirm Button pressed
                                        alertDialog.setPositiveButton("Si", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                // Read at confirmation time so getParams sends the
                                                // current user's stored email and username.
                                                final ContentValues user_ = bbdd.get();

                                                // cargar el Dialog
                                                final ProgressDialog pDialog = new ProgressDialog(friends_menu.this);
                                                pDialog.setMessage(getString(R.string.loading));
                                                pDialog.show();

                                                if (verificaConexion(friends_menu.this)) {

                                                    // 2-Enviar datos a la página web donde esta codificada
                                                    String url = constantes.SENDMAIL_INVITE;
                                                    // POSTs email_invite, user_email and user_name;
                                                    // whatever "estado" holds, the server's "mensaje" is
                                                    // shown.
                                                    StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                                                            url, new Response.Listener<String>() {

                                                        @Override
                                                        public void onResponse(String response) {
                                                            try {

                                                                // Pasamos el string a JSONObject
                                                                JSONObject json_response = new JSONObject(response);

                                                                String estado = json_response.getString("estado");
                                                                String mensaje = json_response.getString("mensaje");

                                                                Toast.makeText(friends_menu.this, mensaje, Toast.LENGTH_LONG).show();

                                                                // Any parsable reply restarts the screen, which also
                                                                // closes the search dialog.
                                                                refresh();

                                                            } catch (JSONException e) {
                                                                Toast.makeText(getApplicationContext(), "Fallo en la conexión de internet", Toast.LENGTH_LONG).show();
                                                            }

                                                            pDialog.cancel();
                                                        }

                                                    },

                                                            new Response.ErrorListener() {
                                                                @Override
                                                                public void onErrorResponse(VolleyError error) {

                                                                    Toast.makeText(friends_menu.this, error.toString(), Toast.LENGTH_LONG).show();
                                                                    pDialog.cancel();
                                                                }
                                                            }
                                                    ) {

                                                        @Override
                                                        protected Map<String, String> getParams() throws AuthFailureError {
                                                            Map<String, String> params = new HashMap<String, String>();
                                                            // position is the tapped row of the search list,
                                                            // captured as final so the later callback still
                                                            // sends that row's email.
                                                            params.put("email_invite", friends_email[position]);
                                                            params.put("user_email", user_.getAsString("email"));
                                                            params.put("user_name", user_.getAsString("username"));

                                                            return params;
                                                        }

                                                    };

                                                    // 3-Añader la petición a la cola
                                                    requestQueue.add(jsonObjReq);

                                                } else {
                                                    pDialog.cancel();
                                                    Toast.makeText(friends_menu.this, "No se detecta conexión de internet", Toast.LENGTH_LONG).show();
                                                }

                                            }
                                        });

                                        // showing Alert message
                                        alertDialog.show();

                                    }
                                }
                            });

                        }

                    }
                });

                dialog.show();
            }
        });

        // set on ITEMCLICK a la list from principal activity_friends
        list_friends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                // Local list whose name shadows the class inside this listener; friends_menu.this
                // still refers to the activity.
                final List<String> friends_menu = new ArrayList<String>();

                // creamos la lista de arrayString para cargar el spinner
                friends_menu.add("");
                friends_menu.add("Ver Contacto");
                friends_menu.add("Eliminar Contacto");

                // The spinner belongs to the activity layout and is reused on every tap; each tap
                // replaces its adapter and listener.
                final Spinner spin_friends_menu = (Spinner) findViewById(R.id.spin_friends_menu);

                // Creating adapter for spinner
                final ArrayAdapter<String> dataAdapter_friends_menu = new ArrayAdapter<String>(friends_menu.this, android.R.layout.select_dialog_item, friends_menu){
                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View v;
                        // la primera opción vacía queda oculta en el desplegable
                        if(position == 0){
                            TextView tv = new TextView(getContext());
                            tv.setHeight(0);
                            tv.setVisibility(View.GONE);
                            v = tv;
                        }else {
                            // Passing null instead of convertView keeps the hidden zero-height
                            // view from being recycled into a visible row.
                            v = super.getDropDownView(position, null, parent);
                        }

                        // Hides the dropdown's vertical scrollbar each time a row is built.
                        parent.setVerticalScrollBarEnabled(false);
                        return v;
                    }
                };

                spin_friends_menu.setAdapter(dataAdapter_friends_menu);
                // Opens the dropdown at once, so tapping a friend row shows the two-item menu
                // directly.
                spin_friends_menu.performClick();
                
                // dar funcionalidad el OnItemSelected
                spin_friends_menu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                        // recargamos el adapter y obtenemos el amigo seleccionado
                        adapter = new listViewAdapter_friends(friends_menu.this, name_friends, email_friends);
                        list_friends.setAdapter(adapter);

                        Object item = parent.getItemAtPosition(pos);
                        final String friend_email_Select;
                        String[] email = adapter.getFriendsEmail();
                        friend_email_Select = email[position];

                        final String friend_name_Select;
                        String[] name = adapter.getFriendsName();
                        friend_name_Select = name[position];


                        // Deletion asks for confirmation, then removes the friend by email and
                        // restarts the screen.
                        if(item.toString().equals("Eliminar Contacto")) {

                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(friends_menu.this);

                            // Setting Dialog Title
                            alertDialog.setTitle("DortaTec - Eliminar Contacto");
                            // Icon Of Dialog
                            alertDialog.setIcon(R.mipmap.mini_icon_cian);
                            // Setting Dialog Message
                            alertDialog.setMessage("¿Quieres eliminar a " + friend_name_Select + " de tus contactos ? ").setCancelable(false).setNegativeButton("No", null);

                            // on pressing the confirm Button pressed
                            alertDialog.setPositiveButton("Si", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    bbdd.deleteFriends(friend_email_Select);
                                    refresh();

                                }
                            });

                            // showing Alert message
                            alertDialog.show();

                        }

                        // Fetches the selected friend's profile from the server by email and shows
                        // it in a dialog.
                        if(item.toString().equals("Ver Contacto")) {

                            // cargar el Dialog
                            final ProgressDialog pDialog = new ProgressDialog(friends_menu.this);
                            pDialog.setMessage(getString(R.string.loading));
                            pDialog.show();

                            if (verificaConexion(friends_menu.this)) {

                                // 2-Enviar datos a la página web donde esta codificada
                                String url = constantes.GET_INFO_FRIENDS;
                                // POSTs only user_email, set to the selected friend's email.
                                StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                                        url, new Response.Listener<String>() {

                                    @Override
                                    public void onResponse(String response) {
                                        try {

                                            // Pasamos el string a JSONObject
                                            JSONObject json_response = new JSONObject(response);

                                            String estado = json_response.getString("estado");
                                            if (estado.equals("1")) {

                                                JSONArray jsonArray = json_response.getJSONArray("friends");

                                                // Runs exactly once, reading only the first element
                                                // of "friends"; an empty array makes getJSONObject
                                                // throw, which shows the connection toast.
                                                for (int i = 0; i < 1; i++) {

                                                    JSONObject friends = jsonArray.getJSONObject(i);

                                                    // obtenemos lo valores del JSON
                                                    user_name_json = friends.getString("user_name");
                                                    user_email_json = friends.getString("user_email");
                                                    no_provincia_json = friends.getString("no_provincia");
                                                    female_json = friends.getString("female");
                                                    age_json = friends.getString("age");
                                                    photo_profile = Base64.decode(friends.getString("photo_profile"), Base64.DEFAULT);
                                                    family_json = friends.getString("family");
                                                    work_json = friends.getString("work");
                                                    society_json = friends.getString("society");
                                                    health_json = friends.getString("health");
                                                    fun_json = friends.getString("fun");
                                                    vis_email_json = friends.getString("vis_email");

                                                    // Built inside the callback, after the reply, using
                                                    // the profile layout.
                                                    final Dialog dialog = new Dialog(friends_menu.this);
                                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                                                    dialog.setContentView(R.layout.view_myfriend);

                                                    TextView textView_view_friend_username = (TextView) dialog.findViewById(R.id.textView_view_friend_username);
                                                    TextView textView_view_friend_email = (TextView) dialog.findViewById(R.id.textView_view_friend_email);
                                                    TextView textView_view_friend_age = (TextView) dialog.findViewById(R.id.textView_view_friend_age);
                                                    TextView textView_view_friend_prov = (TextView) dialog.findViewById(R.id.textView_view_friend_prov);
                                                    ImageView imageView_view_friend_family = (ImageView) dialog.findViewById(R.id.imageView_view_friend_family);
                                                    ImageView imageView_view_friend_work = (ImageView) dialog.findViewById(R.id.imageView_view_friend_work);
                                                    ImageView imageView_view_friend_society = (ImageView) dialog.findViewById(R.id.imageView_view_friend_society);
                                                    ImageView imageView_view_friend_health = (ImageView) dialog.findViewById(R.id.imageView_view_friend_health);
                                                    ImageView imageView_view_friend_fun = (ImageView) dialog.findViewById(R.id.imageView_view_friend_fun);
                                                    ImageView imageView_photo_friend = (ImageView) dialog.findViewById(R.id.imageView_photo_friend);

                                                    textView_view_friend_username.setText(user_name_json);

                                                    // An empty email in the reply is shown as "Oculto"
                                                    // and recorded as "1" through UpdateEmailFriends
                                                    // keyed by vis_email_json; a present email is shown
                                                    // and recorded as "0".
                                                    if(user_email_json.equals("")) {
                                                        textView_view_friend_email.setText("Oculto");
                                                        bbdd.UpdateEmailFriends(vis_email_json, "1");
                                                    }else{
                                                        textView_view_friend_email.setText(user_email_json);
                                                        bbdd.UpdateEmailFriends(vis_email_json, "0");
                                                    }

                                                    // Same rule for age: an empty value shows "Oculto",
                                                    // otherwise an age of 25 shows "25 años".
                                                    if(age_json.equals("")){
                                                        textView_view_friend_age.setText("Oculto");
                                                    }else{
                                                        textView_view_friend_age.setText(age_json + " años");
                                                    }

                                                    textView_view_friend_prov.setText(no_provincia_json);

                                                    // Tests the raw Base64 string, not the decoded
                                                    // bytes: an empty string picks the female
                                                    // placeholder when female is "1" and the male one
                                                    // otherwise, recording photo flag "1"; a non-empty
                                                    // string records "0" and decodes the bytes.
                                                    if(friends.getString("photo_profile").isEmpty()){
                                                        if(female_json.equals("1")){
                                                            imageView_photo_friend.setImageResource(R.mipmap.female_friends);
                                                            bbdd.UpdatePhotoFriends(vis_email_json, "1");
                                                        }else{
                                                            imageView_photo_friend.setImageResource(R.mipmap.male_friends);
                                                            bbdd.UpdatePhotoFriends(vis_email_json, "1");
                                                        }

                                                    }else{
                                                        bbdd.UpdatePhotoFriends(vis_email_json, "0");

                                                        ByteArrayInputStream imageStream = new ByteArrayInputStream(photo_profile);
                                                        // decodeStream returns null for bytes that do not
                                                        // form an image, and the view is then given no
                                                        // bitmap.
                                                        Bitmap theImage = BitmapFactory.decodeStream(imageStream);

                                                        imageView_photo_friend.setImageBitmap(theImage);
                                                    }

                                                    // Each interest field picks an icon by exact label
                                                    // match; a value that matches no label, including an
                                                    // empty one, leaves that ImageView as the layout set
                                                    // it.
                                                    if(family_json.equals("Hijos")){
                                                        imageView_view_friend_family.setImageResource(R.mipmap.hijos_interest);
                                                    }
                                                    if(family_json.equals("Pareja")){
                                                        imageView_view_friend_family.setImageResource(R.mipmap.pareja_interest);
                                                    }
                                                    if(family_json.equals("Educación")){
                                                        imageView_view_friend_family.setImageResource(R.mipmap.educacion_interest);
                                                    }
                                                    if(work_json.equals("Dinero")){
                                                        imageView_view_friend_work.setImageResource(R.mipmap.money_interest);
                                                    }
                                                    if(work_json.equals("Estabilidad")){
                                                        imageView_view_friend_work.setImageResource(R.mipmap.calm_interest);
                                                    }
                                                    if(work_json.equals("Empleo")){
                                                        imageView_view_friend_work.setImageResource(R.mipmap.work_interest);
                                                    }
                                                    if(society_json.equals("Política")){
                                                        imageView_view_friend_society.setImageResource(R.mipmap.political_interest);
                                                    }
                                                    if(society_json.equals("Cultura")){
                                                        imageView_view_friend_society.setImageResource(R.mipmap.culture_interest);
                                                    }
                                                    if(society_json.equals("Religión")){
                                                        imageView_view_friend_society.setImageResource(R.mipmap.religion_interest);
                                                    }
                                                    if(society_json.equals("Amistad")){
                                                        imageView_view_friend_society.setImageResource(R.mipmap.friends_interest);
                                                    }
                                                    if(health_json.equals("Deporte")){
                                                        imageView_view_friend_health.setImageResource(R.mipmap.sport_interest);
                                                    }
                                                    if(health_json.equals("Bienestar")){
                                                        imageView_view_friend_health.setImageResource(R.mipmap.happy_interest);
                                                    }
                                                    if(health_json.equals("Dieta")){
                                                        imageView_view_friend_health.setImageResource(R.mipmap.diet_interest);
                                                    }
                                                    if(health_json.equals("Sexo")){
                                                        imageView_view_friend_health.setImageResource(R.mipmap.sex_interest);
                                                    }
                                                    if(health_json.equals("Seguridad")){
                                                        imageView_view_friend_health.setImageResource(R.mipmap.security_interest);
                                                    }
                                                    if(fun_json.equals("Videojuegos")){
                                                        imageView_view_friend_fun.setImageResource(R.mipmap.videogame_interest);
                                                    }
                                                    if(fun_json.equals("Viajar")){
                                                        imageView_view_friend_fun.setImageResource(R.mipmap.travel_interest);
                                                    }
                                                    if(fun_json.equals("Fiesta")){
                                                        imageView_view_friend_fun.setImageResource(R.mipmap.party_interest);
                                                    }
                                                    if(fun_json.equals("Tecnología")){
                                                        imageView_view_friend_fun.setImageResource(R.mipmap.technology_interest);
                                                    }
                                                    if(fun_json.equals("Música")){
                                                        imageView_view_friend_fun.setImageResource(R.mipmap.music_interest);
                                                    }

                                                    // The profile dialog appears only when "estado" is
                                                    // "1"; other replies toast the server's message
                                                    // instead.
                                                    dialog.show();

                                                }

                                            } else {
                                                String mensaje = json_response.getString("mensaje");
                                                Toast.makeText(friends_menu.this, mensaje, Toast.LENGTH_LONG).show();
                                            }

                                        } catch (JSONException e) {
                                            Toast.makeText(getApplicationContext(), "Fallo en la conexión de internet", Toast.LENGTH_LONG).show();
                                        }

                                        // Closes the progress dialog after both the success and
                                        // the JSON-error paths.
                                        pDialog.cancel();
                                    }

                                },

                                        new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {

                                                Toast.makeText(friends_menu.this, error.toString(), Toast.LENGTH_LONG).show();
                                                pDialog.cancel();
                                            }
                                        }
                                ) {

                                    @Override
                                    protected Map<String, String> getParams() throws AuthFailureError {
                                        // The body carries only the selected friend's email.
                                        Map<String, String> params = new HashMap<String, String>();
                                        params.put("user_email", friend_email_Select);

                                        return params;
                                    }

                                };

                                // 3-Añader la petición a la cola
                                requestQueue.add(jsonObjReq);

                            } else {
                                pDialog.cancel();
                                Toast.makeText(friends_menu.this, "No se detecta conexión de internet", Toast.LENGTH_LONG).show();
                            }

                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        // Do nothing.
                    }
                });

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return (super.onCreateOptionsMenu(menu));
    }

    // opciones en action bar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every handled item reports the event as consumed; only unknown ids fall through to the
        // default handler.
        boolean eventConsumed=true;

        switch (item.getItemId()) {
            case R.id.questions:
                goToQuestions();
                break;

            // Already on the friends screen, so this item does nothing.
            case R.id.friends:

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
                // Contact form: a subject chosen in the spinner and a typed message are sent
                // through send_contact together with the stored email and androidid.
                final Dialog dialog = new Dialog(friends_menu.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialog.setContentView(R.layout.suggestions);
                dialog.setTitle(R.string.preferences_contact);
                final Button dialogButton = (Button) dialog.findViewById(R.id.button_suggestions);
                final Spinner spinner_contact = (Spinner) dialog.findViewById(R.id.spinner_contact);
                final EditText editText_contact = (EditText) dialog.findViewById(R.id.editText_contact);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Only a non-empty message is sent and the form then closes; otherwise a
                        // toast asks for text and the form stays open.
                        if (!editText_contact.getText().toString().isEmpty()) {

                            // recogeremos los datos de la bbdd
                            ContentValues userData = bbdd.get();

                            // metodo para enviar datos de contacto y mostrar Toast
                            send_contact(userData.getAsString("email"), userData.getAsString("androidid"), (spinner_contact.getSelectedItem().toString()),(editText_contact.getText().toString()));
                            dialog.dismiss();

                        } else {
                            Toast.makeText(friends_menu.this, "Debes rellenar un mensaje a enviar", Toast.LENGTH_LONG).show();
                        }

                    }
                });

                dialog.show();

                break;

            case R.id.menu_exit:
                // Exit confirmation; on "Si" it starts loginActivity with FLAG_ACTIVITY_CLEAR_TOP
                // and an EXIT extra of true, and with an existing loginActivity in the task the
                // flag removes the activities above it.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

                // Setting Dialog Title
                alertDialog.setTitle("DortaTec - Salir");
                // Icon Of Dialog
                alertDialog.setIcon(R.mipmap.mini_icon_cian);
                // Setting Dialog Message
                alertDialog.setMessage("¿Quieres salir de DortaTec?").setCancelable(false).setNegativeButton("No",null);

                // on pressing the confirm Button pressed
                alertDialog.setPositiveButton("Si", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent intent = new Intent(friends_menu.this, loginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("EXIT", true);
                        startActivity(intent);
                    }
                });

                // showing Alert message
                alertDialog.show();

                break;

            default:

                // Unknown ids go to the superclass, whose result is returned as is.
                eventConsumed = super.onOptionsItemSelected(item);
                break;
        }

        return(eventConsumed);
    }

    /**
     * The navigation helpers start their target activity without finishing this one, so this
     * screen stays on the back stack.
     */
    public void goToProfile()
    {
        Intent i = new Intent(this, profileUser.class);
        startActivity(i);
    }

    public void goToPoints()
    {
        Intent i = new Intent(this, points_menu.class);
        startActivity(i);
    }

    public void goToPreferences()
    {
        Intent i = new Intent(this, preferences.class);
        startActivity(i);
    }

    public void goToQuestions()
    {
        Intent i = new Intent(this, questions_menu.class);
        startActivity(i);
    }

    public void goToMenu()
    {
        // Target of the back key.
        Intent i = new Intent(this, menu.class);
        startActivity(i);
    }

    // hacemos que el botón back haga la acción de ir al menú
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back starts the menu activity and still hands the key to the superclass, so the default
        // back handling also runs.
        if(keyCode== KeyEvent.KEYCODE_BACK)
        {
            goToMenu();
        }
        return super.onKeyDown(keyCode, event);
    }

    // Refrescar pantalla para los cambios en friends
    public void refresh() {

        // Starting a fresh instance and finishing this one reruns onCreate, which reads the friend
        // count and list from the database again; overridePendingTransition(0, 0) turns off the
        // transition animation so the swap is not visible.
        Intent refresh = new Intent(this, friends_menu.class);
        startActivity(refresh);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * POSTs user_email, androidid, message and subject, and shows the server's "mensaje" whatever
     * "estado" holds.
     */
    private void send_contact(final String user_email, final String androidid, final String subject, final String message){

        // cargar el Dialog
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.loading));
        pDialog.show();

        if (verificaConexion(this)) {

            // 2-Enviar datos a la página web donde esta codificada
            String url = constantes.SENDMAIL_CONTACT;
            StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                    url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {

                        // Pasamos el string a JSONObject
                        JSONObject responde_json = new JSONObject(response);

                        String estado = responde_json.getString("estado");
                        String mensaje = responde_json.getString("mensaje");

                        Toast.makeText(friends_menu.this, mensaje, Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {

                        Toast.makeText(getApplicationContext(), "Fallo en la conexión de internet", Toast.LENGTH_LONG).show();
                    }

                    // Closes the progress dialog after both the success and the JSON-error paths.
                    pDialog.cancel();
                }

            },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            Toast.makeText(friends_menu.this, error.toString(), Toast.LENGTH_LONG).show();
                            pDialog.cancel();
                        }
                    }
            ) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_email", user_email);
                    params.put("androidid", androidid);
                    params.put("message", message);
                    params.put("subject", subject);

                    return params;
                }

            };

            // 3-Añader la petición a la cola
            // Like the other requests, the message goes through the activity's queue.
            requestQueue.add(jsonObjReq);

        } else {
            // With no connection nothing is sent and the form has already been closed by the
            // caller.
            pDialog.cancel();
            Toast.makeText(this, "No se detecta conexión de internet", Toast.LENGTH_LONG).show();
        }

    }

    // eliminar al salir de la app el dialog
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only the field dialog is checked; the null test covers the case where neither the search
        // nor the contact form ever ran.
        if ((pDialog != null) && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        requestQueue.stop();

    }

    // 1-comprobar coneción a internet
    public static boolean verificaConexion(Context ctx) {

        // Starts false and becomes true if any network reports CONNECTED, so Wi-Fi and mobile data
        // both count; an empty array returns false, and the loop checks every entry even after a
        // match.
        boolean bConectado = false;
        // Static so the caller only needs a Context to reach the ConnectivityManager system
        // service.
        ConnectivityManager connec = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        // No sólo wifi, también GPRS
        NetworkInfo[] redes = connec.getAllNetworkInfo();

        // este bucle debería no ser tan ñapa
        for (int i = 0; i < redes.length; i++) {
            // ¿Tenemos conexión? ponemos a true
            if (redes[i].getState() == NetworkInfo.State.CONNECTED) {
                bConectado = true;
            }
        }
        return bConectado;
    }

}
