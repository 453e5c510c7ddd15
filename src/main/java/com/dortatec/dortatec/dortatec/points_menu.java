/*
 * Runs the points screen: a shop tab and a points history tab, filled from the local database
 * helper bbdd and refreshed from a server through one Volley queue. onCreate builds the tabs, list
 * adapters and swipe-to-refresh, then calls refresh_shop, which posts to the server, stores the
 * returned items through bbdd and rebuilds the shop list. Tapping a shop row opens a spinner used
 * as a popup menu whose choices buy the item, show its coupon or drop it. A purchase is checked
 * locally first, confirmed by the server, then recorded locally before the activity restarts
 * itself. The shop_items array is shared between the list and these handlers, because the tapped
 * row position indexes into it.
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
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the swipe refresh listener, so onRefresh below is called when the user pulls down
 * the shop or history list.
 */
public class points_menu extends Activity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Created once in onCreate and used by every handler; it supplies the user row, shop rows,
     * point totals and purchase flags.
     */
    private databaseManager bbdd; //Base de datos
    private ListView list_shop; //List
    /**
     * Its entries are passed as item codes to bbdd and to the server, and are indexed by the
     * tapped list position. Its order must therefore match the rows of the shop adapter.
     * refresh_shop reloads it after storing new items.
     */
    private String[] shop_items; // Array con los items de Tienda
    /**
     * Set to the display name of the item chosen from the popup menu, just before a buy or delete
     * confirmation dialog is built. The dialog message uses it, and a successful purchase stores
     * it as the entry's item name.
     */
    private String item_shop; // String con el item de tienda seleccionado
    private SwipeRefreshLayout swipeContainer; // para controlar el swiperefreshlayout
    /**
     * Only send_contact assigns this field, and onDestroy dismisses it if it is still showing. The
     * shop refresh, purchase and coupon requests each use their own local progress dialog.
     */
    private ProgressDialog pDialog;
    /**
     * One queue shared by all requests on this screen; it is created in onCreate and stopped in
     * onDestroy.
     */
    private RequestQueue requestQueue;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.points_menu);
        // Uses the application context, so the helper does not hold a reference to this activity.
        bbdd = new databaseManager(getApplicationContext()); // base de datos
        // Must exist before refresh_shop runs at the end of onCreate, because that method adds its
        // request to this queue.
        requestQueue = Volley.newRequestQueue(this);
        // Declaración de las variables
        final TextView labelpoints = (TextView) findViewById(R.id.points_label);
        final RelativeLayout shop_therenot = (RelativeLayout) findViewById(R.id.layout_no_items_shop);
        final LinearLayout layout = (LinearLayout)findViewById(R.id.tab1_points);
        final TabHost TbH = (TabHost) findViewById(R.id.tabHost_points);
        TbH.setup();

        // Si in_curse_shop vale "0", se muestra ShowCurseShop
        if(bbdd.get().getAsString("in_curse_shop").equals("0")) {
            // ShowCurseShop opens on top of this screen. onCreate keeps running, so the tabs and
            // lists below are still built underneath it.
            Intent i = new Intent(this,ShowCurseShop.class);
            startActivity(i);
        }

        // The tags only identify the tabs; selection is handled by index in the listener below.
        TabHost.TabSpec tab1 = TbH.newTabSpec("tab1_points");
        TabHost.TabSpec tab2 = TbH.newTabSpec("tab2_points");

        tab1.setIndicator("TIENDA");
        // Each tab shows a view that is already in the layout, so switching tabs only toggles
        // which one is visible.
        tab1.setContent(R.id.tab1_points);

        tab2.setIndicator("HISTORIAL");
        tab2.setContent(R.id.tab2_points);

        TbH.addTab(tab1);
        TbH.addTab(tab2);

        // Index 0 is the shop tab and index 1 the history tab, following the addTab order above.
        // The shop tab starts selected.
        TbH.getTabWidget().getChildAt(0).setBackgroundResource(R.mipmap.barra_tab_select); // set the color for selected tab
        TbH.getTabWidget().getChildAt(1).setBackgroundResource(R.mipmap.barra_tab_noselect); // set the color for unselected tab

        // Control de eventos del tabhost
        TbH.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            // The tabId argument is ignored; the current index is read from the TabHost instead.
            // The selected tab always gets the selected background, and the other tab is reset
            // here.
            public void onTabChanged(String tabId) {
                int tab;
                tab = TbH.getCurrentTab();
                TbH.getTabWidget().getChildAt(tab).setBackgroundResource(R.mipmap.barra_tab_select);
                // Fondos propios de la app para la pestaña no seleccionada
                if(tab == 0)
                {
                    TbH.getTabWidget().getChildAt(1).setBackgroundResource(R.mipmap.barra_tab_noselect);
                    // Reopening the shop tab fetches the catalogue from the server again, so every
                    // switch back to it shows a progress dialog.
                    refresh_shop();
                }
                // The history tab only swaps backgrounds; its list is not reloaded here.
                if(tab == 1)
                    TbH.getTabWidget().getChildAt(0).setBackgroundResource(R.mipmap.barra_tab_noselect);
            }
        });
        //*************************************************************************************************************+
        //
        //  ASIGNACIÓN DE LOS OBJETOS GRAFICOS
        //
        //*************************************************************************************************************

        final ListView list_points = (ListView) findViewById(R.id.listView_points);
        // Kept in a field because refresh_shop replaces this list's adapter after new items
        // arrive.
        list_shop = (ListView) findViewById(R.id.listView_shop);
        // Loaded from the local copy first, so the list and the empty placeholder reflect what was
        // stored on earlier visits before the server answers.
        shop_items = bbdd.get_shop();


        // An empty result shows the no-items layout; any item hides it. refresh_shop repeats this
        // check after storing new items.
        if(shop_items.length < 1) shop_therenot.setVisibility(View.VISIBLE);
        else shop_therenot.setVisibility(View.GONE);

        // Declaración de los puntos
        labelpoints.setText(bbdd.sum_points() + " puntos");
        // Only the length is taken from the database count; the entries stay null. For example, a
        // count of 4 gives an array of four nulls, and the adapter receives that array.
        final String [] points = new String[bbdd.getpoints_count().intValue()];
        final listViewAdapter_points adapter = new listViewAdapter_points(this, points);
        list_points.setAdapter(adapter);

        // Built the same way as the history array, sized by the shop count. refresh_shop rebuilds
        // it with the same expression.
        final String [] shop = new String[bbdd.getpointsShop_count().intValue()];
        final listViewAdapter_points_shop adapter_shop = new listViewAdapter_points_shop(this, shop);
        list_shop.setAdapter(adapter_shop);

        //****************************************************************************************************
        //
        // SWIPEREFRESHLAYOUT (Para refrescar)
        //
        //*****************************************************************************************************

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // Pulling the list down calls onRefresh, which waits before refetching the shop.
        swipeContainer.setOnRefreshListener(this);
        swipeContainer.setColorSchemeResources(R.color.app_colour);

        // Every tap builds a new spinner adapter and listener. The tapped position is captured as
        // final, so the handlers below act on that row of shop_items.
        list_shop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, final long id) {
             List<String> friends_menu = new ArrayList<String>();
            // The blank first entry is the spinner's starting selection. A selection callback for
            // it matches none of the three labels checked below, so it does nothing, and the real
            // options only fire when picked.
            friends_menu.add("");
            friends_menu.add("Comprar");
            friends_menu.add("Ver Cupón");
            friends_menu.add("Eliminar");

            // Creamos las opciones del spinner
            final Spinner spin_shop_menu = (Spinner) findViewById(R.id.spin_shop_menu);
            // The anonymous subclass overrides only the dropdown rows, hiding the blank first
            // entry in the open list.
            final ArrayAdapter<String> dataAdapter_friends_menu = new ArrayAdapter<String>(points_menu.this, android.R.layout.select_dialog_item, friends_menu) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View v;

                    // Row 0 becomes a zero-height, GONE TextView, so the dropdown shows only
                    // Comprar, Ver Cupón and Eliminar.
                    if (position == 0) {
                        TextView tv = new TextView(getContext());
                        tv.setHeight(0);
                        tv.setVisibility(View.GONE);
                        v = tv;
                    } else {
                        // Passes null instead of convertView so a recycled hidden row 0 view can
                        // never be reused for a visible option.
                        v = super.getDropDownView(position, null, parent);
                    }

                    // Turns off the scrollbar of the dropdown list each time a row is built.
                    parent.setVerticalScrollBarEnabled(false);

                    return v;
                }
            };
            spin_shop_menu.setAdapter(dataAdapter_friends_menu);
            // Opens the dropdown right away, so the spinner works as a popup menu for the tapped
            // shop row.
            spin_shop_menu.performClick();
            // On click sobre los items de tienda, se aparece un spinner con las opciones: Comprar, Ver Cupón y Eliminar
            spin_shop_menu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // Options are matched by their label text, so renaming an entry in the list
                    // above also requires changing these comparisons.
                    Object item = parent.getItemAtPosition(pos);
                    if (item.toString().equals("Comprar")) {
                        // compra de items de tienda
                        item_shop = bbdd.getShopItem(shop_items[position]);
                        new AlertDialog.Builder(points_menu.this).setTitle("DortaTec - Tienda").setIcon(R.mipmap.mini_icon_cian).setMessage("¿Quieres comprar " + item_shop + " ? ").
                                setCancelable(false).setNegativeButton("No", null).setPositiveButton("Si", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Control que garantiza si el item fue previamente comprado
                                        if(bbdd.CheckShopBuy(shop_items[position]).equals("0")) {
                                            // Compares the local point total with the value
                                            // checkItem returns for this item. Equal values are
                                            // enough to buy: 100 points can buy an item priced at
                                            // 100.
                                            if (bbdd.sum_points() >= bbdd.checkItem(shop_items[position])) {
                                                // The user row is captured here so getParams can
                                                // read androidid and email when Volley builds the
                                                // request body.
                                                final ContentValues rowme = bbdd.get();
                                                // The connection is only checked after the user
                                                // confirms, so the dialog always appears even when
                                                // offline.
                                                if (verificaConexion(points_menu.this)) {
                                                    //**********************************************************************************
                                                    //******* BARRA DE PROGRESO
                                                    //**********************************************************************************
                                                    final ProgressDialog pDialog = new ProgressDialog(points_menu.this);
                                                    pDialog.setMessage(getString(R.string.loading));
                                                    pDialog.show();
                                                    //**********************************************************************************
                                                    //
                                                    //   PETICIÓN PARA REALIZAR LA COMPRA
                                                    //
                                                    //**********************************************************************************
                                                    StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                                                            constantes.INSERT_DBPAPBLG1, new Response.Listener<String>() {
                                                        @Override
                                                        public void onResponse(String response) {
                                                            try {
                                                                // The server reply must be a JSON object with
                                                                // "estado" and "mensaje". A missing key or a
                                                                // non-JSON body throws JSONException and ends in the
                                                                // catch below.
                                                                JSONObject json_response = new JSONObject(response);
                                                                String estado = json_response.getString("estado");
                                                                String mensaje = json_response.getString("mensaje");

                                                                // Only "1" counts as a completed purchase. Any other
                                                                // estado shows the server's mensaje and changes
                                                                // nothing locally.
                                                                if (estado.equals("1")) {
                                                                    // The cost is negated by prefixing a minus sign to
                                                                    // its text before parsing. For example, checkItem
                                                                    // returning 150 gives "-150", which is stored as
                                                                    // -150 points, labelled with item_shop.
                                                                    bbdd.add_points("Compra Producto Tienda", Integer.parseInt("-" + String.valueOf(bbdd.checkItem(shop_items[position]))), item_shop);
                                                                    // Marks the item as bought, so CheckShopBuy stops
                                                                    // returning "0" for it and Ver Cupón becomes
                                                                    // available.
                                                                    bbdd.updateShopBuy(shop_items[position]);
                                                                    // Restarts this activity with no transition and
                                                                    // finishes the old one, so both lists and the points
                                                                    // label are rebuilt from the updated database.
                                                                    Intent refresh = new Intent(points_menu.this, points_menu.class);
                                                                    startActivity(refresh);//Start the same Activity
                                                                    overridePendingTransition(0, 0);
                                                                    finish();
                                                                } else Toast.makeText(points_menu.this, mensaje, Toast.LENGTH_LONG).show();
                                                                // Runs on both the success and failure branches,
                                                                // clearing any swipe indicator still showing.
                                                                swipeContainer.setRefreshing(false);
                                                            } catch (JSONException e) {
                                                                // A malformed reply is reported with the same text
                                                                // as a connection failure.
                                                                Toast.makeText(getApplicationContext(), "Fallo en la conexión de internet", Toast.LENGTH_LONG).show();
                                                            }
                                                            // Placed after the try/catch, so the progress dialog
                                                            // closes whether or not the reply parsed.
                                                            pDialog.cancel();
                                                        }
                                                    }, new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {
                                                            // Network and HTTP errors show Volley's error text
                                                            // directly.
                                                            Toast.makeText(points_menu.this, error.toString(), Toast.LENGTH_LONG).show();
                                                            pDialog.cancel();
                                                        }
                                                    }) {
                                                        @Override
                                                        public Map<String, String> getParams() throws AuthFailureError {
                                                            Map<String, String> params = new HashMap<String, String>();
                                                            params.put("androidid", rowme.getAsString("androidid"));// clave/valor
                                                            params.put("user_email", rowme.getAsString("email"));// clave/valor
                                                            params.put("cod_item", shop_items[position]);// clave/valor
                                                            return params;
                                                        }
                                                    };

                                                    // The request runs asynchronously; the code after
                                                    // the dialog returns at once, and the listeners
                                                    // above run later on the main thread.
                                                    requestQueue.add(jsonObjReq);
                                                } else {
                                                    // Here pDialog is the field, because the local
                                                    // dialog is declared only inside the connected
                                                    // branch.
                                                    if (pDialog != null) pDialog.cancel();
                                                    Toast.makeText(points_menu.this, "No se detecta conexión de internet", Toast.LENGTH_LONG).show();
                                                }
                                            } else
                                                Toast.makeText(points_menu.this, "No tienes suficientes puntos", Toast.LENGTH_LONG).show();
                                        } else Toast.makeText(points_menu.this, "Producto ya comprado", Toast.LENGTH_LONG).show();

                                    }

                                }).show();

                        // Called as soon as the dialog is shown, before the user answers it.
                        dataAdapter_friends_menu.notifyDataSetChanged();
                    }

                    if (item.toString().equals("Ver Cupón") ) {
                        // A value of "1" means bought; any other value shows the not-yet-bought
                        // toast.
                        if(bbdd.getShopItemBuy(shop_items[position]).equals("1")){
                            ContentValues row_email = bbdd.get();
                            // The coupon is always fetched from the server using the stored user
                            // email; nothing is read from the local item row.
                            get_cupon(row_email.getAsString("email"), shop_items[position]);
                        }else Toast.makeText(points_menu.this, "Aún no lo has comprado :(", Toast.LENGTH_LONG).show();

                    }

                    // The three ifs are independent; because one label is matched per selection,
                    // only one branch runs.
                    if (item.toString().equals("Eliminar")) {
                        // Eliminar Item de la tienda
                        item_shop = bbdd.getShopItem(shop_items[position]);
                        new AlertDialog.Builder(points_menu.this).setTitle("DortaTec - Tienda").setIcon(R.mipmap.mini_icon_cian).setMessage("¿Quieres eliminar " + item_shop + " de la tienda ? ").
                        setCancelable(false).setNegativeButton("No", null).setPositiveButton("Si", new DialogInterface.OnClickListener() {
                            @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Deletion is local only: no server request is made. The
                                    // activity then restarts the same way as after a purchase.
                                    bbdd.updateShopDrop(shop_items[position]);
                                    Intent refresh = new Intent(points_menu.this, points_menu.class);
                                    startActivity(refresh);//Start the same Activity
                                    overridePendingTransition(0, 0);
                                    finish();
                                }
                            }).show();
                        dataAdapter_friends_menu.notifyDataSetChanged();
                    }
                }

                //****************************************************************************************
                //
                // Método requerido por OnItemSelectedListener
                //
                //****************************************************************************************
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            }
        });

        // Se refresca la tienda de puntos
        refresh_shop();

    } // FÍN DEL METODO ONCREATE

    //--> Refrescar mediante el swiperefreshlayout
    @Override
    public void onRefresh() {
        // Waits 3000 ms before stopping the swipe indicator and fetching the shop. The spinner
        // disappears just as refresh_shop shows its own progress dialog.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                swipeContainer.setRefreshing(false);
                refresh_shop();
            }
        }, 3000);
    }

    // Perfíl del usuario
    public void goToProfile(){
        // Opens the profile screen on top of this one; this activity is not finished.
        Intent i = new Intent(this,profileUser.class);
        startActivity(i);
    }

    //Preguntas
    public void goToQuestions(){
        Intent i = new Intent(this,questions_menu.class);
        startActivity(i);
    }

    // Usuarios
    public void goToFriends(){
        Intent i = new Intent(this,friends_menu.class);
        startActivity(i);
    }

    // Preferencias
    public void goToPreferences(){
        Intent i = new Intent(this,preferences.class);
        startActivity(i);
    }

    //*******************************************************************************************************
    //
    // Metodo que permite crear el popup "Menu" a través del MenuInflater
    //
    //*******************************************************************************************************
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the menu_login menu resource, so every item is handled in onOptionsItemSelected
        // below.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_login, menu);
        return super.onCreateOptionsMenu(menu);
    }

    //*************************************************************************************************
    //
    // Función para controlar los botones del popup Menu
    // Utilizando el switch
    //
    //*************************************************************************************************
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items fall through to return true; only unknown ids are passed to the default
        // handling.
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
            case R.id.menu_preferences:
                goToPreferences();
                break;
            case R.id.menu_suggestion:
                // Dialogo que se aparece de consultas y sugerencias implementado medieante un dialog que se aparece
                final Dialog dialog = new Dialog(this);

                // Must be requested before setContentView, as Android requires for window
                // features.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.suggestions);
                dialog.setTitle(R.string.preferences_contact);

                Button dialogButton = (Button) dialog.findViewById(R.id.button_suggestions);
                final Spinner spinner_contact = (Spinner) dialog.findViewById(R.id.spinner_contact);
                final EditText editText_contact = (EditText) dialog.findViewById(R.id.editText_contact);
                // if button is clicked and there is a message, send it and close the custom dialog
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty message shows a toast and leaves the dialog open; any text,
                        // even spaces, is sent.
                        if (!editText_contact.getText().toString().isEmpty()) {
                            // Datos del usuario de la base de datos SQLite
                            final ContentValues userData = bbdd.get();
                            // The chosen spinner entry's text is sent as the subject, and the
                            // email and androidid come from the stored user row.
                            send_contact(userData.getAsString("email"), userData.getAsString("androidid"), spinner_contact.getSelectedItem().toString(), editText_contact.getText().toString());
                            // Closed right after queuing; send_contact shows its own progress
                            // dialog and toast for the result.
                            dialog.dismiss();
                        } else
                            Toast.makeText(points_menu.this, "Debes rellenar un mensaje a enviar", Toast.LENGTH_LONG).show();
                    }
                });

                dialog.show();
                break;

            case R.id.menu_exit:
                // Metodo que se aparece mediante el AlertDialog
                new AlertDialog.Builder(this)
                .setTitle("DortaTec - Salir")
                .setIcon(R.mipmap.mini_icon_cian)
                .setMessage("¿Quieres salir de DortaTec?")
                .setCancelable(false)
                .setNegativeButton("No", null)
                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing loginActivity
                // in the task. The EXIT extra is passed along for that screen to read.
                public void onClick(DialogInterface dialog, int id) {Intent intent = new Intent(points_menu.this, loginActivity.class);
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
    // Volver al menú
    public void goToMenu(){
        // Starts the menu screen as a new activity; it is used by the Back key handler below.
        Intent i = new Intent(this,menu.class);
        startActivity(i);
    }
    //**************************************************************************************************************
    //
    // función para que seleccionando la tecla Back del teléfono, nos vuelve al menú
    //
    //**************************************************************************************************************
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the Back key is handled here; every other key goes straight to the default
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goToMenu();
                break;
        }
        // Runs for Back too, so the default Back handling still happens after the menu is started.
        return super.onKeyDown(keyCode, event);
    }

    //Refrescar la tienda de puntos
    public void refresh_shop(){
        // The dialog is shown before the connectivity check, so both branches below must cancel
        // it.
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.loading));
        pDialog.show();
        if(verificaConexion(this)){
            // The server reply is a JSON object with "estado", and on success an "items" array.
            StringRequest jsonObjReq = new StringRequest(Request.Method.POST, constantes.GET_DBPAPSHP1, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject json_response = new JSONObject(response);
                        String estado = json_response.getString("estado");

                        // With estado "1", every element must carry all eight keys read below; a
                        // missing key throws and stops the loop at that element.
                        if(estado.equals("1")){
                            final JSONArray jsonArray = json_response.getJSONArray("items");
                            for(int i=0; i<jsonArray.length(); i++) {
                                JSONObject item_shop = jsonArray.getJSONObject(i);

                                final String cod_item = item_shop.getString("cod_item");
                                String no_item = item_shop.getString("no_item");
                                String no_enterprise = item_shop.getString("no_enterprise");
                                String nu_price = item_shop.getString("nu_price");
                                String no_disc = item_shop.getString("no_disc");
                                String fx_finish = item_shop.getString("fx_finish");
                                String disc_code = item_shop.getString("disc_code");
                                String disc_url = item_shop.getString("disc_url");
                               // Se añade los items de la tienda en la tabla shop_items de la bbdd SQLite
                                bbdd.addShopItem(cod_item, no_item, no_enterprise, nu_price, no_disc, fx_finish, disc_code, disc_url);

                            }
                            // Rebuilds the adapter with the new count, exactly as onCreate does,
                            // so the list length follows what was just stored.
                            final String [] shop = new String[bbdd.getpointsShop_count().intValue()];
                            final listViewAdapter_points_shop adapter_shop = new listViewAdapter_points_shop(points_menu.this, shop);
                            list_shop.setAdapter(adapter_shop);
                            adapter_shop.notifyDataSetChanged();
                            // Si no tiene items en la tienda, que se aparezca un layout
                            RelativeLayout shop_therenot = (RelativeLayout) findViewById(R.id.layout_no_items_shop);
                            // Reloaded after storing, so positions from later taps index into
                            // codes that match the rebuilt rows.
                            shop_items = bbdd.get_shop();
                            if(shop_items.length < 1) shop_therenot.setVisibility(View.VISIBLE);
                            else shop_therenot.setVisibility(View.GONE);

                        } else if(estado.equals("2")){
                            String mensaje = json_response.getString("mensaje");
                            Toast.makeText(points_menu.this, mensaje , Toast.LENGTH_LONG).show();
                        }
                        // Stops the swipe indicator after any parsed reply, in case the refresh
                        // started from a pull gesture.
                        swipeContainer.setRefreshing(false);
                    } catch (JSONException e) { Toast.makeText(getApplicationContext(), "Fallo en la conexión de internet", Toast.LENGTH_LONG).show(); }
                    // After the try/catch, so the loading dialog closes on both parsed and
                    // malformed replies.
                    pDialog.cancel();
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(points_menu.this, error.toString(), Toast.LENGTH_LONG).show();
                    pDialog.cancel();
                }
            }) {
                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String,String> params = new HashMap<String, String>();
                    params.put("user_email", "");// clave/valor
                    return params;
                }
            };

        requestQueue.add(jsonObjReq);
    } else {
            pDialog.cancel();
            Toast.makeText(this, "No se detecta conexión de internet", Toast.LENGTH_LONG).show();
        }
    }
    //****************************************************************************************************************
    //
    // FUNCIÓN PARA ENVIAR SUGERENCIAS
    //
    //    @param  - user_email
    //            - androidid
    //            - subject (opción elegida en el spinner de contacto)
    //            - message (La sugerencia a mandar)
    //*****************************************************************************************************************
    private void send_contact(final String user_email, final String androidid, final String subject, final String message){
        // Stored in the field rather than a local, so onDestroy can dismiss it if the activity
        // closes mid-request.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.loading));
        pDialog.show();
        if(verificaConexion(this)){
            StringRequest jsonObjReq = new StringRequest(Request.Method.POST, constantes.SENDMAIL_CONTACT, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject responde_json = new JSONObject(response);
                        // The value is not kept, but getString throws JSONException when "estado"
                        // is missing, which sends control to the catch.
                        responde_json.getString("estado");
                        String mensaje = responde_json.getString("mensaje");

                        // The server's message is shown whatever estado was, so success and
                        // failure are both reported through its text.
                        Toast.makeText(points_menu.this, mensaje, Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        Toast.makeText(getApplicationContext(),
                                "Fallo en la conexión de internet", Toast.LENGTH_LONG).show();
                    }
                    pDialog.cancel();
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(points_menu.this, error.toString(), Toast.LENGTH_LONG).show();
                    pDialog.cancel();
                }
            }) {
                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    // Sends the user email, androidid, message text and chosen subject as POST
                    // form fields.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_email", user_email);
                    params.put("androidid", androidid);
                    params.put("message", message);
                    params.put("subject", subject);
                    return params;
                }
            };
            requestQueue.add(jsonObjReq);
        } else {
            pDialog.cancel();
            Toast.makeText(this, "No se detecta conexión de internet", Toast.LENGTH_LONG).show();
        }
    }
    //****************************************************************************************************************
    //
    // FUNCIÓN PARA CONSULTAR LOS CUPONES DE LOS ITEMS YA COMPRADOS
    //
    //    @param - user_email
    //           - cod_item
    //           La función aparecé un díalog de 3 propiedades: El nombre de la empresa, información(título del descuento texto)
    //           y el descuento.
    //
    //*****************************************************************************************************************
    private void get_cupon(final String user_email, final String cod_item){
        // Local dialog; each branch below cancels it itself, before the coupon dialog or toast
        // appears.
        final ProgressDialog dDialog = new ProgressDialog(this);
        dDialog.setMessage(getString(R.string.loading));
        dDialog.show();
        if(verificaConexion(this)){
            StringRequest jsonObjReq = new StringRequest(Request.Method.POST, constantes.GET_DIS_DBPAPSHP1, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject json_response = new JSONObject(response);
                        String estado = json_response.getString("estado");

                        // Estado "1" carries an "item" object; any other value shows the server
                        // message.
                        if(estado.equals("1")){
                            final JSONObject item_shop = json_response.getJSONObject("item");

                            // These values are not kept, but each getString call throws
                            // JSONException if its key is absent, which cancels loading and shows
                            // the failure toast.
                            item_shop.getString("cod_item");
                            item_shop.getString("no_item");
                            final String no_enterprise = item_shop.getString("no_enterprise");
                            final String no_disc = item_shop.getString("no_disc");
                            item_shop.getString("fx_finish");
                            final String disc_code = item_shop.getString("disc_code");
                            item_shop.getString("disc_url");
                            //*******************************************************************************************************************************************
                            //
                            // VISUALIZACIÓN DEL CUPON (DIALOG)
                            //
                            //*******************************************************************************************************************************************
                            final Dialog dialog = new Dialog(points_menu.this);

                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.points_dialog);
                            final TextView textView_points_dialog_enterprise = (TextView) dialog.findViewById(R.id.textView_points_dialog_enterprise);
                            // The discount code goes into an EditText rather than a TextView.
                            final EditText editText_points_dialog_disc = (EditText) dialog.findViewById(R.id.editText_points_dialog_disc);
                            final TextView textView_points_dialog_info = (TextView) dialog.findViewById(R.id.textView_points_dialog_info);
                            final TextView textView_points_dialog_info_text = (TextView) dialog.findViewById(R.id.textView_points_dialog_info_text);
                            // Html.fromHtml turns the u tag into underlined text for the label.
                            textView_points_dialog_info_text.setText(Html.fromHtml("<u>Información:</u>"));

                            textView_points_dialog_enterprise.setText(no_enterprise);
                            editText_points_dialog_disc.setText(disc_code);
                            textView_points_dialog_info.setText(no_disc);
                            // Loading is cancelled before the coupon dialog is shown, so the two
                            // never appear together.
                            dDialog.cancel();
                            dialog.show();


                        } else {
                            dDialog.cancel();
                            // On failure, "mensaje" is read after the dialog is cancelled; if it
                            // is missing, the catch shows the generic toast.
                            String mensaje = json_response.getString("mensaje");
                            Toast.makeText(points_menu.this, mensaje , Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) { dDialog.cancel(); Toast.makeText(getApplicationContext(), "Fallo en la conexión de internet", Toast.LENGTH_LONG).show(); }

                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(points_menu.this, error.toString(), Toast.LENGTH_LONG).show();
                    dDialog.cancel();
                }
            }) {
                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String,String> params = new HashMap<String, String>();
                    params.put("user_email", user_email);// clave/valor
                    // The server identifies the coupon by the user email together with the item
                    // code from shop_items.
                    params.put("cod_item", cod_item);// clave/valor
                    return params;
                }
            };

            requestQueue.add(jsonObjReq);
        } else {
            dDialog.cancel();
            Toast.makeText(this, "No se detecta conexión de internet", Toast.LENGTH_LONG).show();
        }

    }
    //*****************************************************************************
    //
    // CERRAR LA BARRA DE PROGRESO Y LA COLA DE PETICIONES SI SE SALE DE LA ACTIVIDAD
    //
    //*****************************************************************************
    @Override
    protected void onDestroy() {
        // Dismisses only the field dialog; the local dialogs of the other requests are not
        // reachable here.
        super.onDestroy();
        if ( pDialog != null && pDialog.isShowing() ) {
            pDialog.dismiss();
        }
        // Stopping the queue halts its dispatchers, so requests still queued are not sent once
        // this activity is destroyed.
        requestQueue.stop();
    }
    //********************************************************************************************************
    //
    // FUNCIÓN PARA COMPROBRAR SI EXISTE CONNEXIÓN
    //
    //********************************************************************************************************
    public static boolean verificaConexion(Context ctx) {
        // Stays false unless some network reports CONNECTED, so an empty network list gives false.
        boolean bConectado = false;
        ConnectivityManager connec = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No sólo wifi, también GPRS
        NetworkInfo[] redes = connec.getAllNetworkInfo();
        for (int i = 0; i < redes.length; i++) {
            // A single connected network of any type is enough for true; the loop still checks the
            // remaining entries.
            if (redes[i].getState() == NetworkInfo.State.CONNECTED) {
                bConectado = true;
            }
        }
        return bConectado;
    }
}
