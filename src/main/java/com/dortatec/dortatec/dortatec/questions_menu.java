/*
 * Shows the user's questionnaires in three tabs (pending, received and sent), reads them from the
 * local database wrapper bbdd, and runs the action picked for an item: answer, view, results,
 * share, resend, delete or report. onCreate builds the tabs and adapters from local counts and
 * then calls refresh. Unless a preference says otherwise, refresh posts the user's email to the
 * server, stores any new pending questionnaires and their questions locally, and always ends in
 * show_quests. Deleting, reporting and resending restart this same activity with a currentTab
 * extra and finish the old instance, so the screen is rebuilt from the database. The resend and
 * fast-question dialogs share the recipient fields and days. The fast flow continues in
 * onActivityResult once a photo is taken or picked. Every request goes through one Volley queue
 * after a verificaConexion check.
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
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
    Activity adjunto al formulario de Cuestionarios pendientes, recibidos y enviados
    Referenciado en el layout questions_menu.
 */


@SuppressWarnings("ALL")
public class questions_menu extends Activity implements SwipeRefreshLayout.OnRefreshListener {


    /**
     * Database wrapper used by most handlers for user data, questionnaire rows and points; a few
     * dialogs and helpers create their own local databaseManager instead of using this one.
     */
    private databaseManager bbdd;
    /**
     * Activity-level progress dialog, assigned only by send_contact. The results, report and
     * insert flows declare local dialogs with the same name, so refresh and onDestroy reach this
     * one only, and check it for null first.
     */
    private ProgressDialog pDialog;
    /**
     * Single Volley queue created in onCreate; every POST request in the class is added to it, and
     * its listeners run on the main thread.
     */
    private RequestQueue requestQueue;
    @SuppressWarnings("FieldCanBeLocal")
    private TabHost TbH;
    private String user_email;
    /**
     * Name box of the fast-question options dialog. It is kept in a field because onActivityResult
     * reads its text after the camera or gallery returns, when the dialog's local variables are
     * gone.
     */
    private EditText textView_fast_option_quest;

    /**
     * Copy of the user row's "flag_fast" value. While it is "0", the fast-question button asks the
     * user to confirm the 50-point cost before opening the options.
     */
    private String flag_quest;
    String timeStamp;
    /**
     * Timestamp in yyyyMMddHHmmss form, set when a fast question is confirmed. Joined to
     * android_id it gives the new question id, and it also names the saved camera image.
     */
    private String currentTimeStamp;
    /**
     * Title and image arrays for the three adapters. This class only sizes them from the bbdd
     * counts and never writes their elements, so each adapter gets arrays whose length equals the
     * number of rows.
     */
    private String[] titulos_send;
    private int[] imagenes_send;
    private String[] titulos_pdte;
    private String[] titulos_recv;
    private int[] imagenes_pdte;
    private ListView list_pdte_quest;
    private int[] imagenes_recv;
    private listViewAdapter_quest_pdte adapter_pdte;

    /**
     * Fast-question options dialog. It is kept as a field so its confirm button can cancel it
     * before opening the photo/text chooser.
     */
    private Dialog dialog_options;

    /**
     * Either "camera" or "gallery". It is set just before startActivityForResult, because both
     * launches use request code 1 and onActivityResult can only tell them apart through this
     * value.
     */
    public String source = "";
    /**
     * Tab to reopen after a restart. Delete handlers set it to 0, 1 or 2 before refresh;
     * show_quests and checking_report pass it as the "currentTab" extra. A new instance starts
     * with 0.
     */
    private int currentTab;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Recipient strings built by the picker dialogs, each entry prefixed by "#". Friends "ana" and
     * "luis" give "#ana#luis"; province indexes 0 and 3 give "#0#3". Confirming either picker
     * empties both strings before building its own, so the last confirmed picker decides the
     * recipients.
     */
    private String friends_all = "";
    private String prov_all = "";
    /**
     * Province indexes into R.array.provincias. Index 0 acts as "select all": ticking it adds
     * every index.
     */
    private ArrayList<Integer> prov_list = new ArrayList<>();
    /**
     * Friend names ticked in the friends picker. The list is cleared whenever that picker opens or
     * is cancelled, and when the province picker is confirmed.
     */
    private ArrayList<String> friends_list = new ArrayList<>();

    /**
     * Duration in days chosen on a seek bar, never below 2 once the bar moves. It is reset to 2
     * when the resend dialog opens; sumarDias(days) turns it into the closing date.
     */
    private int days;
    /**
     * User row read in onCreate. The menus read "in_curse_quest" and "username" from it; the
     * username is compared with a questionnaire's owner to decide whether private results may be
     * shown.
     */
    private ContentValues row;
    /**
     * User's stored "androidid", loaded during resend and sent as the "androidid" parameter by
     * insert_quest.
     */
    private String androidid;
    /**
     * Header of the questionnaire being resent, copied from getQuestNew. insert_quest's getParams
     * reads these fields when Volley builds each request, so they must be set before the requests
     * are queued.
     */
    private String fx_create;
    private String provs;
    private String friends;
    private String nu_quest;
    private String type_quest;
    private String days_quest;
    private String type_send;

    /**
     * Per-question data for a resend. Element y-1 holds question y. askid.length equals the number
     * of questions, and insert_quest uses it to spot the response for the last question.
     */
    private String no_quest;
    private String[] askid;
    private String[] no_ask;
    private String[] answ_1;
    private String[] answ_2;
    private String[] answ_3;
    private String[] answ_4;
    /**
     * Device id read from Settings.Secure when a fast question is confirmed. android_id +
     * currentTimeStamp is the fast question's id, passed to question_fast_template on every path.
     */
    private String android_id;

    String mCurrentPhotoPath;
    private ImageView img;
    ImageView mImageView;
    /**
     * Request code for the gallery pick. It has the same value, 1, as the camera launch, so
     * onActivityResult checks source as well as the code.
     */
    private static int RESULT_LOAD_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.questions_menu);
        requestQueue = Volley.newRequestQueue(this);
        bbdd=new databaseManager(getApplicationContext());
        mImageView = (ImageView) findViewById(R.id.Imageprev);
        // User row from bbdd. The email is captured final so the nested delete handlers can pass
        // it to refresh.
        final ContentValues bbdd_email_user = bbdd.get();
        final String email = bbdd_email_user.getAsString("email");
        flag_quest = bbdd_email_user.getAsString("flag_fast");
        // Runs before the adapters are created, because they receive the arrays it allocates. It
        // also shows or hides each tab's "no questionnaires" layout.
        initial_variables();

        TbH = (TabHost) findViewById(R.id.tabHost_question);
        // setup() must be called before addTab when the TabHost comes from findViewById rather
        // than from a TabActivity.
        TbH.setup();

        row = bbdd.get();

        // When "in_curse_quest" is "0", ShowCurseQuests is started on top. This activity still
        // finishes its own setup below it.
        if (row.getAsString("in_curse_quest").equals("0")) {
            Intent i = new Intent(this, ShowCurseQuests.class);
            startActivity(i);

        }

        TabHost.TabSpec tab1 = TbH.newTabSpec("tab_quest1");
        TabHost.TabSpec tab2 = TbH.newTabSpec("tab_quest2");
        TabHost.TabSpec tab3 = TbH.newTabSpec("tab_quest3");

        tab1.setIndicator("Pendientes");
        tab1.setContent(R.id.tab_quest1);
        tab2.setIndicator("Recibidos");
        tab2.setContent(R.id.tab_quest2);
        tab3.setIndicator("Enviados");
        tab3.setContent(R.id.tab_quest3);
        TbH.addTab(tab1);
        TbH.addTab(tab2);
        TbH.addTab(tab3);

        // Initial backgrounds mark tab 0 as selected, matching the default tab before the intent
        // extra is applied.
        TbH.getTabWidget().getChildAt(0).setBackgroundResource(R.mipmap.barra_tab_select);
        TbH.getTabWidget().getChildAt(1).setBackgroundResource(R.mipmap.barra_tab_noselect);
        TbH.getTabWidget().getChildAt(2).setBackgroundResource(R.mipmap.barra_tab_noselect);

        // Repaints the tab strip on each change: the current tab gets the selected image and the
        // other two get the unselected one. For example, a switch to tab 2 repaints 1 and 0 as
        // unselected.
        TbH.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                int tab = TbH.getCurrentTab();
                TbH.getTabWidget().getChildAt(tab).setBackgroundResource(R.mipmap.barra_tab_select);
                if (tab == 0) {
                    TbH.getTabWidget().getChildAt(1).setBackgroundResource(R.mipmap.barra_tab_noselect);
                    TbH.getTabWidget().getChildAt(2).setBackgroundResource(R.mipmap.barra_tab_noselect);
                }
                if (tab == 1) {
                    TbH.getTabWidget().getChildAt(0).setBackgroundResource(R.mipmap.barra_tab_noselect);
                    TbH.getTabWidget().getChildAt(2).setBackgroundResource(R.mipmap.barra_tab_noselect);
                }
                if (tab == 2) {
                    TbH.getTabWidget().getChildAt(1).setBackgroundResource(R.mipmap.barra_tab_noselect);
                    TbH.getTabWidget().getChildAt(0).setBackgroundResource(R.mipmap.barra_tab_noselect);
                }
            }
        });

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeContainer.setOnRefreshListener(this);
        swipeContainer.setColorSchemeResources(R.color.app_colour);

        // Reopens the tab carried by a restart (0 when absent). The listener is already attached,
        // so the backgrounds follow.
        TbH.setCurrentTab(getIntent().getIntExtra("currentTab", 0));

        final ListView list_send_quest;
        list_send_quest = (ListView)findViewById(R.id.listView_send);

        // Each list gets its own adapter type. The item handlers read questionnaire ids and names
        // back from these adapters by the clicked position.
        final listViewAdapter_quest_send adapter_send = new listViewAdapter_quest_send(this, titulos_send, imagenes_send);
        list_send_quest.setAdapter(adapter_send);

        list_pdte_quest = (ListView)findViewById(R.id.listView_pdte);

        adapter_pdte = new listViewAdapter_quest_pdte(this, titulos_pdte, imagenes_pdte);
        list_pdte_quest.setAdapter(adapter_pdte);

        final ListView list_recv_quest;
        list_recv_quest = (ListView)findViewById(R.id.listView_recv);

        final listViewAdapter_quest_received adapter_recv = new listViewAdapter_quest_received(this, titulos_recv, imagenes_recv);
        list_recv_quest.setAdapter(adapter_recv);

        // A tap on a pending questionnaire reads its id and name at that position, fills the
        // hidden spinner with the action labels and opens its dropdown at once, so the spinner
        // works as a context menu.
        list_pdte_quest.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                final String[] questid_all = adapter_pdte.getQuestId();
                final String questid_select = questid_all[position];
                String[] questi_name = adapter_pdte.getQuestName();
                final String questi_name_select = questi_name[position];
                List<String>  quest_menu = new ArrayList<String>();

                // A blank first entry, because a Spinner selects position 0 on its own when an
                // adapter is set. That automatic selection hits "", which matches no action, and
                // getDropDownView hides the row.
                quest_menu.add("");
                quest_menu.add("Contestar");
                quest_menu.add("Compartir");
                quest_menu.add("Eliminar");
                quest_menu.add("Reportar");

                final Spinner spin_pdte_menu = (Spinner) findViewById(R.id.spinner_pdte_menu);

                final ArrayAdapter<String> dataAdapter_pdte = new ArrayAdapter<String>(questions_menu.this, android.R.layout.select_dialog_item, quest_menu) {

                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {

                        View v;

                        // Position 0 is drawn as a zero-height, GONE TextView, so the blank
                        // placeholder never appears in the dropdown.
                        if (position == 0) {
                            TextView tv = new TextView(getContext());
                            tv.setHeight(0);
                            tv.setVisibility(View.GONE);
                            v = tv;
                        } else {
                            // Pasing convertView as null to prevent reuse of special case views
                            v = super.getDropDownView(position, null, parent);
                        }

                        // Hides the dropdown list's vertical scroll bar each time a row is drawn.
                        parent.setVerticalScrollBarEnabled(false);
                        return v;
                    }
                };

                spin_pdte_menu.setAdapter(dataAdapter_pdte);
                // performClick opens the dropdown straight away, so the user sees the menu without
                // touching the spinner itself.
                spin_pdte_menu.performClick();

                // Actions are chosen by comparing the selected label text, so these strings must
                // match the entries added to quest_menu exactly.
                spin_pdte_menu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                        Object item = parent.getItemAtPosition(pos);

                        if (item.toString().equals("Contestar")) {

                            // Answering needs two checks: getDeleteQuest must return "0", or the
                            // "cancelled" toast is shown; getDaysQuest must return "IN", or the
                            // "expired" toast is shown.
                            if (bbdd.getDeleteQuest(questid_select).equals("0")) {

                                if (bbdd.getDaysQuest(questid_select).equals("IN")) {

                                    bbdd.getCountpdte(questid_select);
                                    bbdd.insert_answ_tmp_recv(questid_select);
                                    Intent i;
                                    // With no stored photo name (length 0), the text template
                                    // opens with the questionnaire's question count. Otherwise the
                                    // photo template opens with a total of 1. Both start at askid
                                    // 1.
                                    if (bbdd.getPhotoQuest(questid_select).length() < 1) {
                                        i = new Intent(questions_menu.this, question_answ_template.class);
                                        i.putExtra("quest_answ_total", bbdd.getCountpdte(questid_select));
                                    } else {
                                        i = new Intent(questions_menu.this, question_answ_template_photo.class);
                                        i.putExtra("quest_answ_total", 1);
                                    }
                                    i.putExtra("questid", questid_select);
                                    i.putExtra("askid", 1);
                                    startActivity(i);
                                } else {
                                    Toast.makeText(getApplicationContext(), "El cuestionario ha caducado", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "El cuestionario ha sido cancelado", Toast.LENGTH_LONG).show();
                            }
                        }

                        // Deleting a pending item drops it locally after confirmation, then calls
                        // refresh with an empty stage, so show_quests restarts the activity on tab
                        // 0.
                        if (item.toString().equals("Eliminar")) {
                            new AlertDialog.Builder(questions_menu.this).setTitle("DortaTec - Cuestionarios Pendientes")
                                    .setIcon(R.mipmap.mini_icon_cian)
                                    .setMessage("¿Quieres eliminar el cuestionario?").setCancelable(false)
                                    .setNegativeButton("No", null)
                                    .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            bbdd.drop_quest(questid_select);
                                            currentTab = 0;
                                            refresh(email, "");
                                        }
                                    }).show();

                        }
                        // Shares through ACTION_SEND as plain text, with the questionnaire name
                        // inside the message; the system chooser picks the target app.
                        if (item.toString().equals("Compartir")) {

                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, "Quiero compartir este cuestionario contigo -> " + questi_name_select + ". Descárgate DortaTec y empieza a contestar cuestionarios para lograr los mejores descuentos. https://play.google.com/store/apps/details?id=com.dortatec.dortatec.dortatec");
                            sendIntent.setType("text/plain");
                            startActivity(sendIntent);

                         }
                        // Reporting sends the report request, then calls refresh in "start" mode,
                        // which only reloads the pending list in place. The restart happens later,
                        // when checking_report gets its response.
                        if (item.toString().equals("Reportar")) {

                            new AlertDialog.Builder(questions_menu.this).setTitle("DortaTec - Reportar").setIcon(R.mipmap.mini_icon_cian)
                                    .setMessage("¿Quieres denunciar por contenido inapropiado el cuestionario?").setCancelable(false)
                                    .setNegativeButton("No", null)
                                    .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            checking_report(questid_select, email);
                                            currentTab = 0;
                                            refresh(email, "start");
                                        }

                                    }).show();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }

        });

        // A tap on a sent questionnaire opens a menu of view, resend, results and delete, built
        // the same way as the pending menu.
        list_send_quest.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                String[] questid_all = adapter_send.getQuestId();
                final String questid_select = questid_all[position];
                String[] questi_name = adapter_send.getQuestName();
                final String questi_name_select = questi_name[position];

                List<String>  quest_menu = new ArrayList<String>();

                quest_menu.add("");
                quest_menu.add("Ver");
                quest_menu.add("Reenviar");
                quest_menu.add("Resultados");
                quest_menu.add("Eliminar");

                final Spinner spin_send_menu = (Spinner) findViewById(R.id.spinner_send_menu);

                final ArrayAdapter<String> dataAdapter_send = new ArrayAdapter<String>(questions_menu.this, android.R.layout.select_dialog_item, quest_menu) {

                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {

                        View v;

                        if (position == 0) {
                            TextView tv = new TextView(getContext());
                            tv.setHeight(0);
                            tv.setVisibility(View.GONE);
                            v = tv;
                        } else {
                            // Pasing convertView as null to prevent reuse of special case views
                            v = super.getDropDownView(position, null, parent);
                        }

                        parent.setVerticalScrollBarEnabled(false);
                        return v;
                    }
                };

                spin_send_menu.setAdapter(dataAdapter_send);
                spin_send_menu.performClick();

                spin_send_menu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                        Object item = parent.getItemAtPosition(pos);

                        // Results need a closed questionnaire (getDaysQuestSend not "IN"). A
                        // "Private" questionnaire is shown only when its owner from
                        // get_persoquest_send equals the current username.
                        if (item.toString().equals("Resultados")) {

                            if (bbdd.getDaysQuestSend(questid_select).equals("IN")) {

                                Toast.makeText(getApplicationContext(), "El cuestionario no ha terminado",Toast.LENGTH_LONG).show();

                            } else {
                                if (bbdd.getPrivacityQuestSend(questid_select).equals("Private") && !bbdd.get_persoquest_send(questid_select).equals(row.getAsString("username"))) {
                                    Toast.makeText(getApplicationContext(), "Los resultados son privados",Toast.LENGTH_LONG).show();

                                } else {

                                    // This local dialog hides the field of the same name; only
                                    // this request's listeners hide it.
                                    final ProgressDialog pDialog = new ProgressDialog(questions_menu.this);
                                    pDialog.setMessage(getString(R.string.loading));
                                    pDialog.show();
                                    if (verificaConexion(questions_menu.this)) {

                                        // Posts only the questionnaire id; the server answers with
                                        // an "estado" code and, on success, a "results" array.
                                        final String addUrl = constantes.GET_DBPAPQSA1;

                                        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, addUrl, new Response.Listener<String>() {

                                            @Override
                                            public void onResponse(String response) {

                                                try {
                                                    JSONObject json_response = new JSONObject(response);
                                                    String estado = json_response.getString("estado");
                                                    // For estado "1", stored results are cleared and one
                                                    // row per element is added under the selected id.
                                                    // getJSONArray throws when "results" is missing, so
                                                    // that case ends in the catch.
                                                    if (estado.equals("1") && json_response.getJSONArray("results") != null) {
                                                        JSONArray jsonArray = json_response.getJSONArray("results");
                                                        bbdd.delAnswerResults();
                                                        for(int i=0; i < jsonArray.length(); i++){
                                                            JSONObject questions_pdte = jsonArray.getJSONObject(i);
                                                            String reply_answ = questions_pdte.getString("reply_answ");
                                                            String askid = questions_pdte.getString("askid");
                                                            String no_ask = questions_pdte.getString("no_ask");
                                                            String users = questions_pdte.getString("users");
                                                            String PORCENTAGE = questions_pdte.getString("PORCENTAGE");
                                                            bbdd.addAnswerResults(
                                                                    questid_select,
                                                                    reply_answ,
                                                                    askid,
                                                                    no_ask,
                                                                    users,
                                                                    PORCENTAGE);

                                                        }
                                                    } else if (estado.equals("2")) {
                                                        String mensaje = json_response.getString("mensaje");
                                                        Toast.makeText(questions_menu.this, mensaje, Toast.LENGTH_LONG).show();
                                                    } else {
                                                        Toast.makeText(questions_menu.this, response, Toast.LENGTH_LONG).show();
                                                    }
                                                    // answer_results opens after any response that
                                                    // parses, including estado "2" or unknown codes, so
                                                    // it then shows whatever rows remain stored. Here
                                                    // askid is passed as a String, unlike the int extras
                                                    // elsewhere.
                                                    pDialog.hide();
                                                    Intent i = new Intent(questions_menu.this, answer_results.class);
                                                    i.putExtra("questid", questid_select);
                                                    i.putExtra("askid", "1");
                                                    startActivity(i);
                                                } catch (JSONException e) {
                                                    Toast.makeText(getApplicationContext(), "Fallo en la conexión de internet", Toast.LENGTH_LONG).show();
                                                    pDialog.hide();
                                                }
                                            }
                                        }, new Response.ErrorListener() {
                                            // A Volley failure shows the error text and hides the
                                            // dialog; answer_results is not opened.
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                Toast.makeText(questions_menu.this, error.toString(), Toast.LENGTH_LONG).show();
                                                pDialog.hide();
                                            }
                                        }) {
                                            @Override
                                            public Map<String, String> getParams() throws AuthFailureError {
                                                Map<String, String> params = new HashMap<String, String>();
                                                params.put("questid", questid_select);
                                                return params;
                                            }
                                        };
                                        requestQueue.add(jsonObjectRequest);
                                    } else {
                                        // With no connection the dialog is cancelled at once and
                                        // nothing is sent.
                                        pDialog.cancel();
                                        Toast.makeText(questions_menu.this, "No se detecta conexión de internet", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }

                        // Viewing picks the text or photo viewer by whether getPhotoQuestSend is
                        // empty. The question total comes from getCountsend, and source "send"
                        // tells the viewer which table the id belongs to.
                        if (item.toString().equals("Ver")) {
                            bbdd.getCountpdte(questid_select);
                            if (bbdd.getPhotoQuestSend(questid_select).length()<1) {
                                Intent i = new Intent(questions_menu.this, view_question_answ_template.class);
                                i.putExtra("questid", questid_select);
                                i.putExtra("askid", 1);
                                i.putExtra("quest_answ_total", bbdd.getCountsend(questid_select));
                                i.putExtra("source", "send");
                                i.putExtra("no_quest", questi_name_select);
                                startActivity(i);

                            } else {
                                Intent i = new Intent(questions_menu.this, view_question_answ_photo.class);
                                i.putExtra("questid", questid_select);
                                i.putExtra("askid", 1);
                                i.putExtra("quest_answ_total", bbdd.getCountsend(questid_select));
                                i.putExtra("source", "send");
                                i.putExtra("no_quest", questi_name_select);
                                startActivity(i);
                            }
                        }

                        // Resending starts with days at 2. A sent item with fewer than 2 questions
                        // is refused, since the toast calls it a fast question.
                        if (item.toString().equals("Reenviar")) {

                            days = 2;

                            if (bbdd.getCountsend(questid_select) < 2) {
                                Toast.makeText(getApplicationContext(), "Lo siento, no puedes reenviar una pregunta rápida", Toast.LENGTH_LONG).show();
                            } else {
                            final Dialog dialogo = new Dialog(questions_menu.this);
                            dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialogo.setContentView(R.layout.questions_resend);
                            final EditText textView_quest_resend_name = (EditText) dialogo.findViewById(R.id.textView_quest_resend_name);
                            textView_quest_resend_name.setTextColor(Color.parseColor("#000000"));
                            textView_quest_resend_name.setText(questi_name_select);
                            final Button button_friends_questt = (Button) dialogo.findViewById(R.id.button_friends_quest_resend);

                            final ImageView imageView_quest_resend_modifbutton = (ImageView) dialogo.findViewById(R.id.imageView_quest_resend_modifbutton);
                            final SeekBar seekBar_days = (SeekBar) dialogo.findViewById(R.id.seekBar_days_resend);
                            final TextView textView_seek_days = (TextView) dialogo.findViewById(R.id.textView_seek_days_resend);

                            // The friends picker button is disabled when the user has no friends
                            // stored, leaving provinces as the only recipients.
                            if (bbdd.getCountFriends() < 1) {
                                button_friends_questt.setEnabled(false);
                            }
                                // Clamps the bar to at least 2 days. Progress 0, 1 or 2 gives 2;
                                // progress 5 gives 5. The label and the shared days field are
                                // updated together.
                                seekBar_days.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                    int progress = 2;

                                    @Override
                                    public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                                        if (progresValue <= 2) {
                                            progress = 2;
                                        } else {
                                            progress = progresValue;
                                        }
                                        textView_seek_days.setText(progress + " días");
                                        days = progress;
                                    }

                                    @Override
                                    public void onStartTrackingTouch(SeekBar seekBar) {

                                    }

                                    @Override
                                    public void onStopTrackingTouch(SeekBar seekBar) {

                                    }
                                });
                                // Friends picker: the list is cleared on open and each tick adds
                                // or removes a name. Cancel empties it. Seleccionar rebuilds
                                // friends_all as "#name" entries and empties prov_all.
                                button_friends_questt.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        friends_list.clear();
                                        AlertDialog.Builder dialog = new AlertDialog.Builder(questions_menu.this);

                                        dialog.setTitle("DortaTec - Selecciona a tus amigos");
                                        dialog.setIcon(R.mipmap.mini_icon_cian);
                                        databaseManager bbdd = new databaseManager(questions_menu.this);
                                        final CharSequence[] friends_quest = bbdd.getfriends_name();

                                        dialog.setMultiChoiceItems(friends_quest, null, new DialogInterface.OnMultiChoiceClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton,
                                                                boolean isChecked) {
                                                if (isChecked) {
                                                    friends_list.add(friends_quest[whichButton].toString());
                                                } else if (friends_list.contains(friends_quest[whichButton].toString())) {
                                                    friends_list.remove(friends_quest[whichButton].toString());
                                                }
                                            }
                                        });

                                        dialog.setNegativeButton("Cancelar",
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialoginterface,
                                                            int i) {
                                                        friends_list.clear();
                                                    }
                                                });

                                        dialog.setPositiveButton("Seleccionar",
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialoginterface,
                                                            int i) {
                                                        friends_all = "";
                                                        prov_all = "";

                                                        for (int ii = 0; ii < friends_list.size(); ii++) {
                                                            friends_all = friends_all + "#" + friends_list.get(ii);
                                                        }
                                                    }
                                                });

                                        AlertDialog alert = dialog.create();

                                        alert.show();
                                    }
                                });

                                // Opens a small rename dialog prefilled with the current name, all
                                // text selected. Its button copies the new name back only when it
                                // isn't empty; otherwise it shows a toast and stays open.
                                imageView_quest_resend_modifbutton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {


                                        final Dialog dialog = new Dialog(questions_menu.this);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setContentView(R.layout.questions_resend_modif_quest);

                                        final ImageView dialogButton = (ImageView) dialog.findViewById(R.id.imageView_button_update_quest);

                                        final EditText quest_name = (EditText) dialog.findViewById(R.id.editText_dialog_quest_name);

                                        quest_name.setText(textView_quest_resend_name.getText());
                                        quest_name.selectAll();
                                        // if button is clicked, close the custom dialog
                                        dialogButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (!quest_name.getText().toString().equals("")) {
                                                    textView_quest_resend_name.setText(quest_name.getText());
                                                    dialog.cancel();
                                                } else {
                                                    Toast.makeText(getApplicationContext(), "Introduce nombre cuestionario", Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        });

                                        dialog.show();

                                    }
                                });

                                // Province picker with select-all behaviour on row 0, working on
                                // prov_list and the dialog's ListView check states.
                                final Button button_global_questt = (Button) dialogo.findViewById(R.id.button_global_quest_resend);
                                button_global_questt.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        prov_list.clear();
                                        AlertDialog.Builder dialog = new AlertDialog.Builder(questions_menu.this);
                                        dialog.setTitle("DortaTec - Selecciona las provincias");
                                        dialog.setIcon(R.mipmap.mini_icon_cian);
                                        Context context = getApplicationContext();
                                        final CharSequence[] global_quest = context.getResources().getStringArray(R.array.provincias);
                                        dialog.setMultiChoiceItems(global_quest, null, new DialogInterface.OnMultiChoiceClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
                                                AlertDialog d = (AlertDialog) dialog;
                                                ListView v = d.getListView();

                                                // Ticking row 0 ticks every row and adds every index
                                                // not yet listed. Unticking it unticks every row and
                                                // removes each index; remove(int) removes by
                                                // position, so indexOf finds the position first.
                                                if (whichButton == 0 && isChecked) {
                                                    for (int i = 0; i < global_quest.length; i++) {
                                                        v.setItemChecked(i, true);
                                                        if (!prov_list.contains(i)) {
                                                            prov_list.add(i);
                                                        }
                                                    }

                                                } else if (whichButton == 0 && !isChecked) {
                                                    for (int i = 0; i < global_quest.length; i++) {
                                                        v.setItemChecked(i, false);
                                                        prov_list.remove(prov_list.indexOf(i));
                                                    }
                                                } else if (isChecked && whichButton != 0) {
                                                    prov_list.add(whichButton);
                                                    v.setItemChecked(0, false);
                                                } else if (prov_list.contains(whichButton)) {
                                                    prov_list.remove(prov_list.indexOf(whichButton));
                                                    prov_list.remove(Integer.valueOf(0));
                                                    v.setItemChecked(0, false);
                                                }
                                            }

                                        });

                                        dialog.setNegativeButton("Cancelar",
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialoginterface,
                                                            int i) {
                                                        prov_list.clear();
                                                    }
                                                });

                                        // Seleccionar clears the friends selection and both
                                        // strings, then joins the indexes. For example, [0, 3]
                                        // gives prov_all "#0#3".
                                        dialog.setPositiveButton("Seleccionar",
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialoginterface,
                                                            int i) {
                                                        friends_list.clear();
                                                        prov_all = "";
                                                        friends_all = "";
                                                        for (int ii = 0; ii < prov_list.size(); ii++) {
                                                            prov_all = prov_all + "#" + prov_list.get(ii);
                                                        }
                                                    }
                                                });

                                        AlertDialog alert = dialog.create();

                                        alert.show();
                                    }
                                });

                                Button dialogButton = (Button) dialogo.findViewById(R.id.button_resend);
                                final CheckBox checkBox_private_resend = (CheckBox)dialogo.findViewById(R.id.checkBox_private_resend);
                                dialogButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // The resend is refused until one of the pickers has
                                        // produced a recipient string.
                                        if (prov_all.isEmpty() && friends_all.isEmpty()) {
                                            Toast.makeText(questions_menu.this, "Añade destinatarios para reenviar el cuestionario", Toast.LENGTH_LONG).show();
                                        } else {

                                            type_send = "";

                                            // The new questionnaire id is the device id followed
                                            // by a 14-digit yyyyMMddHHmmss timestamp, so resends
                                            // from one device differ as long as they are a second
                                            // apart.
                                            String android_id = Settings.Secure.getString(getContentResolver(),
                                                    Settings.Secure.ANDROID_ID);

                                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                                            String currentTimeStamp = dateFormat.format(new Date());
                                            String private_check;
                                            if (checkBox_private_resend.isChecked()) {
                                                private_check = "Private";
                                            } else {
                                                private_check = "Public";
                                            }

                                            // today is the creation date as dd/MM/yyyy. date_days
                                            // is now plus days, as "dd/MM/yyyy HHmm".
                                            SimpleDateFormat dateFormat_today = new SimpleDateFormat("dd/MM/yyyy");
                                            String today = dateFormat_today.format(new Date());

                                            SimpleDateFormat dateFormat_days = new SimpleDateFormat("dd/MM/yyyy HHmm");
                                            String date_days = dateFormat_days.format(sumarDias(days));

                                            databaseManager bbdd = new databaseManager(questions_menu.this);

                                            // Stores the copy locally under the new id, with the
                                            // new name, recipients, privacy, closing date and the
                                            // original question count, then copies the questions
                                            // to the new id.
                                            bbdd.add_quest_resend(questid_select, android_id + currentTimeStamp, textView_quest_resend_name.getText().toString().trim(), today, prov_all, friends_all, String.valueOf(bbdd.getCountsend(questid_select)), private_check, date_days);
                                            bbdd.add_answ_resend(questid_select, android_id + currentTimeStamp);

                                            // Email and androidid go into fields because
                                            // insert_quest's getParams reads them, not method
                                            // arguments.
                                            ContentValues bbdd_email_user = bbdd.get();

                                            user_email = bbdd_email_user.getAsString("email");
                                            androidid = bbdd_email_user.getAsString("androidid");

                                            // Reads back the header just stored under the new id,
                                            // so the server receives exactly what the local copy
                                            // holds.
                                            ContentValues quest_data = bbdd.getQuestNew(android_id + currentTimeStamp);

                                            no_quest = quest_data.getAsString("no_quest");
                                            fx_create = quest_data.getAsString("fx_create");
                                            provs = quest_data.getAsString("provs");
                                            friends = quest_data.getAsString("friends");
                                            nu_quest = quest_data.getAsString("nu_quest");
                                            type_quest = quest_data.getAsString("type_quest");
                                            days_quest = quest_data.getAsString("days_quest");
                                            final Integer countAsk = bbdd.getCountAsk(android_id + currentTimeStamp);

                                            // Arrays are sized to the new questionnaire's question
                                            // count, and type_send "resend" goes with every
                                            // request.
                                            askid = new String[countAsk];
                                            no_ask = new String[countAsk];
                                            answ_1 = new String[countAsk];
                                            answ_2 = new String[countAsk];
                                            answ_3 = new String[countAsk];
                                            answ_4 = new String[countAsk];
                                            type_send = "resend";

                                            // Questions run from 1 to countAsk inclusive. Each
                                            // pass fills element y-1 and then queues insert_quest
                                            // for y, which reads that element. With 3 questions,
                                            // requests 1, 2 and 3 are queued and the response for
                                            // 3 restarts the screen.
                                            for (int y = 1; countAsk >= y; y++) {
                                                ContentValues ask_data = bbdd.getAskNew(android_id + currentTimeStamp, y);
                                                askid[y-1] = String.valueOf(ask_data.getAsInteger("askid"));
                                                no_ask[y-1] = ask_data.getAsString("no_ask");
                                                answ_1[y-1] = ask_data.getAsString("answ_1");
                                                answ_2[y-1] = ask_data.getAsString("answ_2");
                                                answ_3[y-1] = ask_data.getAsString("answ_3");
                                                answ_4[y-1] = ask_data.getAsString("answ_4");
                                                insert_quest(android_id + currentTimeStamp, y);
                                            }
                                            dialogo.cancel();
                                        }
                                    }

                                });

                                dialogo.show();

                            } }

                        // Deleting a sent item removes it from the "Send" table after confirmation
                        // and restarts on tab 2.
                        if (item.toString().equals("Eliminar")) {
                            new AlertDialog.Builder(questions_menu.this).setTitle("DortaTec - Cuestionarios Enviados")
                                    .setIcon(R.mipmap.mini_icon_cian)
                                    .setMessage("¿Quieres eliminar el cuestionario?").setCancelable(false)
                                    .setNegativeButton("No", null)
                                    .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            bbdd.delete_quest("Send", questid_select);
                                            currentTab = 2;
                                            refresh(email, "");
                                        }

                                    }).show();

                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }

        });

        // A tap on a received questionnaire opens a menu of view, results and delete, built the
        // same way as the other two menus.
        list_recv_quest.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                String[] questid_all = adapter_recv.getQuestId();
                final String questid_select = questid_all[position];
                String[] questi_name = adapter_recv.getQuestName();
                final String questi_name_select = questi_name[position];

                List<String>  quest_menu = new ArrayList<String>();

                quest_menu.add("");
                quest_menu.add("Ver");
                quest_menu.add("Resultados");
                quest_menu.add("Eliminar");

                final Spinner spin_recv_menu = (Spinner) findViewById(R.id.spinner_recv_menu);

                final ArrayAdapter<String> dataAdapter_recv = new ArrayAdapter<String>(questions_menu.this, android.R.layout.select_dialog_item, quest_menu) {

                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {

                        View v;

                        if (position == 0) {
                            TextView tv = new TextView(getContext());
                            tv.setHeight(0);
                            tv.setVisibility(View.GONE);
                            v = tv;
                        } else {
                            // Pasing convertView as null to prevent reuse of special case views
                            v = super.getDropDownView(position, null, parent);
                        }

                        parent.setVerticalScrollBarEnabled(false);
                        return v;
                    }
                };

                spin_recv_menu.setAdapter(dataAdapter_recv);
                spin_recv_menu.performClick();

                spin_recv_menu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                        Object item = parent.getItemAtPosition(pos);

                        if (item.toString().equals("Resultados")) {

                            // The same results flow as for sent items, but the open state, privacy
                            // and owner come from the received-table lookups.
                            if (bbdd.getDaysQuestRcve(questid_select).equals("IN")) {

                                Toast.makeText(getApplicationContext(), "El cuestionario no ha terminado",Toast.LENGTH_LONG).show();

                            } else {
                                if (bbdd.getPrivacityQuestRecv(questid_select).equals("Private") && !bbdd.get_persoquest_recv(questid_select).equals(row.getAsString("username"))) {
                                    Toast.makeText(getApplicationContext(), "Los resultados son privados",Toast.LENGTH_LONG).show();

                                } else {

                                    final ProgressDialog pDialog = new ProgressDialog(questions_menu.this);
                                    pDialog.setMessage(getString(R.string.loading));
                                    pDialog.show();

                                    if (verificaConexion(questions_menu.this)) {

                                        final String addUrl = constantes.GET_DBPAPQSA1;

                                        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, addUrl, new Response.Listener<String>() {

                                            @Override
                                            public void onResponse(String response) {

                                                try {
                                                    JSONObject json_response = new JSONObject(response);
                                                    String estado = json_response.getString("estado");
                                                    if (estado.equals("1") && json_response.getJSONArray("results") != null) {
                                                        JSONArray jsonArray = json_response.getJSONArray("results");
                                                        bbdd.delAnswerResults();
                                                        for(int i=0; i < jsonArray.length(); i++){
                                                            JSONObject questions_pdte = jsonArray.getJSONObject(i);
                                                            String reply_answ = questions_pdte.getString("reply_answ");
                                                            String askid = questions_pdte.getString("askid");
                                                            String no_ask = questions_pdte.getString("no_ask");
                                                            String users = questions_pdte.getString("users");
                                                            String PORCENTAGE = questions_pdte.getString("PORCENTAGE");
                                                            bbdd.addAnswerResults(
                                                                    questid_select,
                                                                    reply_answ,
                                                                    askid,
                                                                    no_ask,
                                                                    users,
                                                                    PORCENTAGE);

                                                        }
                                                    } else if (estado.equals("2")) {
                                                        String mensaje = json_response.getString("mensaje");
                                                        Toast.makeText(questions_menu.this, mensaje, Toast.LENGTH_LONG).show();
                                                    } else {
                                                        Toast.makeText(questions_menu.this, response, Toast.LENGTH_LONG).show();
                                                    }
                                                    pDialog.hide();
                                                    Intent i = new Intent(questions_menu.this, answer_results.class);
                                                    i.putExtra("questid", questid_select);
                                                    i.putExtra("askid", "1");
                                                    startActivity(i);
                                                } catch (JSONException e) {
                                                    Toast.makeText(getApplicationContext(), "Fallo en la conexión de internet", Toast.LENGTH_LONG).show();
                                                    pDialog.hide();
                                                }
                                            }
                                        }, new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                Toast.makeText(questions_menu.this, error.toString(), Toast.LENGTH_LONG).show();
                                                pDialog.hide();
                                            }
                                        }) {
                                            @Override
                                            public Map<String, String> getParams() throws AuthFailureError {
                                                Map<String, String> params = new HashMap<String, String>();
                                                params.put("questid", questid_select);
                                                return params;
                                            }
                                        };
                                        requestQueue.add(jsonObjectRequest);
                                    } else {
                                        pDialog.cancel();
                                        Toast.makeText(questions_menu.this, "No se detecta conexión de internet", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                        // Viewing a received item picks the viewer by whether getPhotoQuestRecv is
                        // empty. It passes getCountrecv as the total and "recv" as the source.
                        if (item.toString().equals("Ver")) {

                            bbdd.getCountpdte(questid_select);

                            if (bbdd.getPhotoQuestRecv(questid_select).isEmpty()) {

                                Intent i = new Intent(questions_menu.this, view_question_answ_template.class);
                                i.putExtra("questid", questid_select);
                                i.putExtra("askid", 1);
                                i.putExtra("quest_answ_total", bbdd.getCountrecv(questid_select));
                                i.putExtra("source", "recv");
                                i.putExtra("no_quest", questi_name_select);
                                startActivity(i);

                            } else {
                                Intent i = new Intent(questions_menu.this, view_question_answ_photo.class);
                                i.putExtra("questid", questid_select);
                                i.putExtra("askid", 1);
                                i.putExtra("quest_answ_total", bbdd.getCountrecv(questid_select));
                                i.putExtra("source", "recv");
                                i.putExtra("no_quest", questi_name_select);
                                startActivity(i);
                            }
                        }

                        // Deleting a received item removes it from the "Recv" table after
                        // confirmation and restarts on tab 1.
                        if (item.toString().equals("Eliminar")) {
                            new AlertDialog.Builder(questions_menu.this).setTitle("DortaTec - Cuestionarios Recibidos")
                                    .setIcon(R.mipmap.mini_icon_cian)
                                    .setMessage("¿Quieres eliminar el cuestionario?").setCancelable(false)
                                    .setNegativeButton("No", null)
                                    .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            bbdd.delete_quest("Recv", questid_select);

                                            currentTab = 1;
                                            refresh(email, "");
                                        }
                                    }).show();
                                }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }

        });

        // The fast-question button re-reads flag_fast from the row captured in onCreate. While it
        // is "0", a confirmation sets the flag to "1" through updateFlag before opening the
        // options. fastQuest checks the points balance itself.
        Button button_fast_quest = (Button) findViewById(R.id.button_fast_quest);

        button_fast_quest.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                flag_quest = bbdd_email_user.getAsString("flag_fast");

                if (flag_quest.equals("0")) {

                    new AlertDialog.Builder(questions_menu.this).setTitle("DortaTec - Pregunta Rápida").setIcon(R.mipmap.mini_icon_cian)
                            .setMessage("¿Quieres gastar 50 puntos en una pregunta rápida?").setCancelable(false)
                            .setNegativeButton("No", null)
                            .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    bbdd.updateFlag("1");
                                    fastQuest();
                                }

                            }).show();
                } else {

                    fastQuest();
                }
            }
        });
        // The "start" stage fills the pending list in place. Any other stage would make
        // show_quests restart the activity, whose onCreate would call refresh again in an endless
        // loop.
        final ContentValues bbdd_email_user2 = bbdd.get();
        final String email2 = bbdd_email_user2.getAsString("email");

        refresh(email2, "start");
    }

    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run()
            {
                swipeContainer.setRefreshing(false);
                String email_refresh = bbdd.get().getAsString("email");
                refresh(email_refresh, "");
            }
        }, 3000);
    }


    /**
     * Navigation helpers that each start one activity. goToQuestionNew takes a View so a layout
     * onClick attribute can call it.
     */
    public void goToProfile() {
        Intent i = new Intent(this,profileUser.class);
        startActivity(i);
    }


    public void goToFriends() {
        Intent i = new Intent(this,friends_menu.class);
        startActivity(i);
    }
    public void goToPoints() {
        Intent i = new Intent(this,points_menu.class);
        startActivity(i);
    }


    public void goToQuestionNew(View view) {
        Intent i = new Intent(this,question_new.class);
        startActivity(i);
    }

    public void goToPreferences() {
        Intent i = new Intent(this,preferences.class);
        startActivity(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_login, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;

        switch (item.getItemId()) {
        case R.id.profile:
            goToProfile();
            break;
        case R.id.friends:
            goToFriends();
        break;
        case R.id.buy:
            goToPoints();
            break;
        case R.id.menu_preferences:
            goToPreferences();
            break;
            // The suggestion dialog sends its message only when it isn't empty, using the stored
            // email and androidid and the chosen spinner entry as the subject, then hides itself.
            case R.id.menu_suggestion:
                final Dialog dialog = new Dialog(questions_menu.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.suggestions);
                dialog.setTitle(R.string.preferences_contact);

                Button dialogButton = (Button) dialog.findViewById(R.id.button_suggestions);
                final Spinner spinner_contact = (Spinner) dialog.findViewById(R.id.spinner_contact);
                final EditText editText_contact = (EditText) dialog.findViewById(R.id.editText_contact);
                // if button is clicked, close the custom dialog
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!editText_contact.getText().toString().isEmpty()) {
                            ContentValues userData = bbdd.get();
                            send_contact(userData.getAsString("email"), userData.getAsString("androidid"), spinner_contact.getSelectedItem().toString(), editText_contact.getText().toString());
                            dialog.hide();
                        } else {
                            Toast.makeText(questions_menu.this, "Debes rellenar un mensaje a enviar", Toast.LENGTH_LONG).show();
                        }
                    }
                });

                dialog.show();
                break;
        // After confirmation, starts loginActivity with FLAG_ACTIVITY_CLEAR_TOP and an "EXIT"
        // extra of true. If a login activity is already in the task, the activities above it are
        // closed.
        case R.id.menu_exit:
            new AlertDialog.Builder(this).setTitle("DortaTec - Salir").setIcon(R.mipmap.mini_icon_cian)
                    .setMessage("¿Quieres salir de DortaTec?").setCancelable(false)
                    .setNegativeButton("No", null)
                    .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(questions_menu.this, loginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("EXIT", true);
                            startActivity(intent);
                        }
                    }).show();
            break;
            default:
                res = super.onOptionsItemSelected(item);
    }
        return res;
}
        public void goToMenu() {
            Intent i = new Intent(this,menu.class);
            startActivity(i);
        }
        @Override
        public boolean onKeyDown(int code, KeyEvent event){
            if(code==KeyEvent.KEYCODE_BACK){
                goToMenu(); }
            return super.onKeyDown(code,event); }

    /**
     * Downloads pending questionnaires for user_email unless the "recived_quest" preference is
     * true. Every path, whether success, parse failure, Volley error, no connection or skipped
     * download, ends in show_quests(etape) exactly once.
     */
    public void refresh(String user_email, final String etape) {
        Boolean recived_quest = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext()).getBoolean("recived_quest", false);
        if (!recived_quest) {
            if (verificaConexion(this)) {

                final String addUrl = constantes.GET_DBPAPQPQ1;

                StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, addUrl, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject json_response = new JSONObject(response);
                            String estado = json_response.getString("estado");
                            String mensaje = "";
                            // Each array element carries one question together with its
                            // questionnaire header. The header is stored only when checkQuest
                            // finds none, and the question only when checkAnsw finds none. Three
                            // elements with one questid and askids 1, 2 and 3 give one
                            // questionnaire with three questions.
                            if (estado.equals("1") && json_response.getJSONArray("questions_pdte") != null) {

                                JSONArray jsonArray = json_response.getJSONArray("questions_pdte");

                                for(int i=0; i < jsonArray.length(); i++){
                                    JSONObject questions_pdte = jsonArray.getJSONObject(i);
                                    String questid = questions_pdte.getString("questid");
                                    String no_quest = questions_pdte.getString("no_quest");
                                    String fx_create = questions_pdte.getString("fx_create");
                                    String provs = questions_pdte.getString("provs");
                                    String friends = questions_pdte.getString("friends");
                                    String nu_quest = questions_pdte.getString("nu_quest");
                                    String type_quest = questions_pdte.getString("type_quest");
                                    String days_quest = questions_pdte.getString("days_quest");
                                    String perso_quest  = questions_pdte.getString("perso_quest");
                                    String in_delete_quest  = questions_pdte.getString("in_delete_quest");
                                    String photo_quest  = questions_pdte.getString("photo_quest");
                                    String in_premium  = questions_pdte.getString("in_premium");

                                    // A JSON null read with getString arrives as the text "null".
                                    // It is turned into "" so the later length and isEmpty checks
                                    // treat the questionnaire as having no photo.
                                    if (photo_quest.equals("null")) {
                                        photo_quest = "";
                                    }

                                    String questid_answ = questions_pdte.getString("questid");
                                    String askid  = questions_pdte.getString("askid");
                                    String no_ask  = questions_pdte.getString("no_ask");
                                    String answ_1  = questions_pdte.getString("answ_1");
                                    String answ_2  = questions_pdte.getString("answ_2");
                                    String answ_3  = questions_pdte.getString("answ_3");
                                    String answ_4  = questions_pdte.getString("answ_4");

                                    // A "1" flag marks the local copy as deleted through
                                    // updateInDelete, even when the questionnaire was stored
                                    // earlier; this is what later triggers the "cancelled" toast.
                                    if (in_delete_quest.equals("1")) {
                                        bbdd.updateInDelete(questid);
                                    }

                                    if (bbdd.checkQuest(questid) < 1) {
                                        bbdd.add_quest_pdte(questid, no_quest, fx_create, provs, friends, nu_quest, type_quest,days_quest, perso_quest, photo_quest, in_premium);
                                    }
                                    if (bbdd.checkAnsw(questid, askid) < 1) {
                                        bbdd.add_answ_pdte(questid_answ,askid,no_ask,answ_1,answ_2,answ_3,answ_4);
                                    }
                                }

                            } else if (estado.equals("2")) {
                                mensaje = json_response.getString("mensaje");
                                // Empty message lists "[]" are not shown. In the last branch
                                // mensaje is still empty, so any unknown estado always shows the
                                // raw response.
                                if (!mensaje.equals("[]")) {
                                    Toast.makeText(questions_menu.this, mensaje, Toast.LENGTH_LONG).show();
                                }
                            } else  {
                                if (!mensaje.equals("[]")) {
                                    Toast.makeText(questions_menu.this, response, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            Toast.makeText(getApplicationContext(), "Fallo en la conexión de internet", Toast.LENGTH_LONG).show();
                            if (pDialog != null) {
                                pDialog.cancel();
                            }
                        }
                        show_quests(etape);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(questions_menu.this, error.toString(), Toast.LENGTH_LONG).show();
                        show_quests(etape);
                    }
                }) {
                    @Override
                    public Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        // The parameter user_email here is the method argument, which hides the
                        // field of the same name.
                        params.put("user_email", user_email);
                        return params;
                    }
                };
                requestQueue.add(jsonObjectRequest);
            } else {
                if (pDialog != null) {
                    pDialog.cancel();
                }
                Toast.makeText(this, "No se detecta conexión de internet", Toast.LENGTH_LONG).show();
                show_quests(etape);
            }
        } else {
            show_quests(etape);
        }
    }

    /**
     * Any stage other than "start" restarts the activity without animation, passing currentTab,
     * and finishes this instance. "start" instead reallocates the pending arrays, attaches a fresh
     * adapter and toggles the empty message.
     */
    private void show_quests(String etape) {
        if (!etape.equals("start")) {
            Intent refresh = new Intent(this, questions_menu.class);
            refresh.putExtra("currentTab", currentTab);
            startActivity(refresh);
            overridePendingTransition(0, 0);
            finish();
        } else {
            // Volley delivers responses on the main thread, so in the usual case runOnUiThread
            // runs this block at once.
            runOnUiThread(new Runnable() {
                public void run() {
                    imagenes_pdte = new int[bbdd.getCountQuestPdte()];
                    titulos_pdte = new String[bbdd.getCountQuestPdte()];

                    adapter_pdte = new listViewAdapter_quest_pdte(questions_menu.this, titulos_pdte, imagenes_pdte);
                    list_pdte_quest.setAdapter(adapter_pdte);
                    adapter_pdte.notifyDataSetChanged();
                    findViewById(R.id.alert_no_quest_pdte).setVisibility(bbdd.getCountQuestPdte() < 1 ? View.VISIBLE : View.GONE);
                }
            });
        }
    }
    /**
     * Uses its own databaseManager and asks for each count twice. Sizes the six arrays and shows
     * each tab's empty layout only when its count is below 1.
     */
    public void initial_variables() {

        databaseManager bbdd = new databaseManager(getApplicationContext());
        imagenes_send = new int[bbdd.getCountQuestSend()];
        titulos_send = new String[bbdd.getCountQuestSend()];
        imagenes_pdte = new int[bbdd.getCountQuestPdte()];
        titulos_pdte = new String[bbdd.getCountQuestPdte()];
        imagenes_recv = new int[bbdd.getCountQuestRecv()];
        titulos_recv = new String[bbdd.getCountQuestRecv()];

        if (bbdd.getCountQuestSend() < 1) {
            RelativeLayout alert_no_quest_send = (RelativeLayout)findViewById(R.id.alert_no_quest_send);
            alert_no_quest_send.setVisibility(View.VISIBLE);
        } else {
            RelativeLayout alert_no_quest_send = (RelativeLayout)findViewById(R.id.alert_no_quest_send);
            alert_no_quest_send.setVisibility(View.GONE);
        }

        if (bbdd.getCountQuestPdte() < 1) {
            RelativeLayout alert_no_quest_pdte = (RelativeLayout)findViewById(R.id.alert_no_quest_pdte);
            alert_no_quest_pdte.setVisibility(View.VISIBLE);
        } else {
            RelativeLayout alert_no_quest_pdte = (RelativeLayout)findViewById(R.id.alert_no_quest_pdte);
            alert_no_quest_pdte.setVisibility(View.GONE);
        }

        if (bbdd.getCountQuestRecv() < 1) {
            RelativeLayout alert_no_quest_recv = (RelativeLayout)findViewById(R.id.alert_no_quest_recv);
            alert_no_quest_recv.setVisibility(View.VISIBLE);
        } else {
            RelativeLayout alert_no_quest_recv = (RelativeLayout)findViewById(R.id.alert_no_quest_recv);
            alert_no_quest_recv.setVisibility(View.GONE);
        }
    }

    /**
     * Adds whole days to the current moment; Calendar rolls over month and year ends and keeps the
     * time of day. A negative value moves back.
     */
    public Date sumarDias(int dias) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date()); // Partimos de la fecha actual
        calendar.add(Calendar.DAY_OF_YEAR, dias);  // numero de días a añadir, o restar en caso de días<0
        return calendar.getTime(); // Devuelve el objeto Date con los nuevos días añadidos
    }

    /**
     * Posts a report of questid by user_email. On any response it toasts the message (the raw text
     * for unknown codes) and restarts on currentTab; a Volley error only toasts and hides the
     * dialog.
     */
    private void checking_report(final String questid, final String user_email) {
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.loading));
        pDialog.show();
        if (verificaConexion(questions_menu.this)) {

            String addUrl = constantes.CHECKNEWS_DBPAPREP1;

            StringRequest jsonObjReq = new StringRequest(Request.Method.POST, addUrl, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject json_response = new JSONObject(response);
                        String estado = json_response.getString("estado");
                        // "mensaje" is read before the estado check, so a reply without it goes to
                        // the catch.
                        String mensaje = json_response.getString("mensaje");
                        if (estado.equals("1")) {
                            Toast.makeText(getApplicationContext(), mensaje,Toast.LENGTH_LONG).show();
                        } else if (estado.equals("2")) {
                            Toast.makeText(questions_menu.this, mensaje, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(questions_menu.this, response, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(getApplicationContext(), "Fallo en la conexión de internet", Toast.LENGTH_LONG).show();
                    }
                    pDialog.hide();
                    Intent refresh = new Intent(questions_menu.this, questions_menu.class);
                    refresh.putExtra("currentTab", currentTab);
                    startActivity(refresh);
                    overridePendingTransition(0,0);
        finish();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(questions_menu.this, error.toString(), Toast.LENGTH_LONG).show();
                    pDialog.hide();
                }
            }) {
                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("questid_report", questid);
                    params.put("user_email_report", user_email);
                    return params;
                }
            };

            requestQueue.add(jsonObjReq);

        }  else {
            pDialog.cancel();
            Toast.makeText(questions_menu.this, "No se detecta conexión de internet", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends question i of the resend to the server as one POST. The header comes from the shared
     * fields, the question from element i-1 of the arrays, and ctrl carries i.
     */
    private void insert_quest(final String questid, final Integer i) {

        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.loading));
        pDialog.show();
                if (verificaConexion(questions_menu.this)) {

                    String addUrl1 = constantes.INSERT_DBPAPQPQ1;

                    StringRequest jsonObjReq = new StringRequest(Request.Method.POST, addUrl1, new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            try {
                                // Parsing starts at the first "{", so any text the server prints
                                // before the JSON object is skipped.
                                JSONObject responde_json = new JSONObject(response.substring(response.indexOf("{"), response.length()));
                                String estado = responde_json.getString("estado");
                                // Codes 1 to 4 each show the server's message; any other code
                                // shows nothing.
                                switch (Integer.parseInt(estado)) {
                                    case 1:
                                        String mensaje = responde_json.getString("mensaje");

                                        Toast.makeText(questions_menu.this, mensaje, Toast.LENGTH_LONG).show();

                                        break;
                                    case (2):
                                        mensaje = responde_json.getString("mensaje");
                                        Toast.makeText(questions_menu.this, mensaje, Toast.LENGTH_LONG).show();
                                        break;
                                    case(3):
                                        mensaje = responde_json.getString("mensaje");
                                        Toast.makeText(questions_menu.this, mensaje, Toast.LENGTH_LONG).show();
                                        break;
                                    case(4):
                                        mensaje = responde_json.getString("mensaje");
                                        Toast.makeText(questions_menu.this, mensaje, Toast.LENGTH_LONG).show();
                                        break;
                                }
                                // Only the response for the last index (i equal to the question
                                // count) restarts the activity on tab 0; responses for earlier
                                // questions only toast.
                                if (i == askid.length) {
                                    Intent refresh = new Intent(questions_menu.this, questions_menu.class);
                                    refresh.putExtra("currentTab", 0);
                                    startActivity(refresh);
                                    overridePendingTransition(0,0);
                                    finish();
                                }
                            } catch (JSONException e) {
                                Toast.makeText(getApplicationContext(), "Fallo en la conexión de internet", Toast.LENGTH_LONG).show();
                            }
                            pDialog.hide();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(questions_menu.this, error.toString(), Toast.LENGTH_LONG).show();
                            pDialog.hide();
                        }
                    }) {
                        @Override
                        public Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<String, String>();
                            // getParams runs when Volley builds the request body, so it reads the
                            // shared fields as they are at that moment.
                            params.put("androidid", androidid);
                            params.put("user_email", user_email);
                            params.put("questid", questid);
                            params.put("no_quest", no_quest);
                            params.put("fx_create", fx_create);
                            params.put("provs", provs);
                            params.put("friends", friends);
                            params.put("nu_quest", nu_quest);
                            params.put("type_quest", type_quest);
                            params.put("days_quest", days_quest);
                            params.put("askid", askid[i-1]);
                            params.put("no_ask", no_ask[i-1]);
                            params.put("answ_1", answ_1[i-1]);
                            params.put("answ_2", answ_2[i-1]);
                            params.put("answ_3", answ_3[i-1]);
                            params.put("answ_4", answ_4[i-1]);
                            params.put("ctrl", i.toString());
                            params.put("type_send", type_send);

                            return params;
                        }
                    };

                    requestQueue.add(jsonObjReq);

                } else {
                    pDialog.cancel();
                    Toast.makeText(questions_menu.this, "No se detecta conexión de internet", Toast.LENGTH_LONG).show();
                }
            }

    /**
     * Posts a contact message with the user's email, androidid, subject and text, then shows the
     * server's "mensaje". Unlike the other requests, it stores its dialog in the field so
     * onDestroy can dismiss it.
     */
    private void send_contact(final String user_email, final String androidid, final String subject, final String message) {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.loading));
        pDialog.show();
        if (verificaConexion(this)) {
            String addUrl = constantes.SENDMAIL_CONTACT;

            StringRequest jsonObjReq = new StringRequest(Request.Method.POST, addUrl, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    String mensaje;
                    try {
                        JSONObject responde_json = new JSONObject(response);
                        responde_json.getString("estado");
                        mensaje = responde_json.getString("mensaje");
                        Toast.makeText(questions_menu.this, mensaje, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        Toast.makeText(getApplicationContext(), "Fallo en la conexión de internet", Toast.LENGTH_LONG).show();
                    }
                    pDialog.hide();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(questions_menu.this, error.toString(), Toast.LENGTH_LONG).show();
                    pDialog.hide();
                }
            }) {
                @Override
                public Map<String, String> getParams() throws AuthFailureError {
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * Opens the fast-question options only when the points balance covers 50: a balance of 50
     * leaves 0 and is accepted; 49 would leave -1 and only shows a toast.
     */
    public void fastQuest() {
        Integer currentPP = bbdd.sum_points();

        if (currentPP - 50 >= 0) {
            dialog_options = new Dialog(this);
            dialog_options.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_options.setContentView(R.layout.questions_fast_options);
            textView_fast_option_quest = (EditText) dialog_options.findViewById(R.id.textView_fast_option_quest);
            final Button button_friends_fast_option = (Button) dialog_options.findViewById(R.id.button_friends_fast_option);
            final SeekBar seekBar_days_fast = (SeekBar) dialog_options.findViewById(R.id.seekBar_days_fast);
            final TextView textView_seek_days_fast = (TextView) dialog_options.findViewById(R.id.textView_seek_days_fast);

            if (bbdd.getCountFriends() < 1) {
                button_friends_fast_option.setEnabled(false);
            }

            // Focusing the name box clears its text. The confirm check also rejects the
            // placeholder "Introduce nombre pregunta", so that text can't become a name.
            textView_fast_option_quest.setFocusableInTouchMode(true);
            textView_fast_option_quest.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        textView_fast_option_quest.getText().clear();
                    }
                }
            });
            // Same clamp as in the resend dialog: any progress up to 2 gives 2 days, and the
            // shared days field follows the bar.
            seekBar_days_fast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                int progress = 2;

                @Override
                public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                    if (progresValue <= 2) {
                        progress = 2;
                    } else {
                        progress = progresValue;
                    }
                    textView_seek_days_fast.setText(progress + " días");
                    days = progress;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            // Friends picker with the same rules as the resend version: the list is cleared on
            // open and cancel, and Seleccionar builds friends_all and empties prov_all.
            button_friends_fast_option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    friends_list.clear();
                    AlertDialog.Builder dialog = new AlertDialog.Builder(questions_menu.this);

                    dialog.setTitle("DortaTec - Selecciona a tus amigos");
                    dialog.setIcon(R.mipmap.mini_icon_cian);
                    databaseManager bbdd = new databaseManager(questions_menu.this);
                    final CharSequence[] friends_quest = bbdd.getfriends_name();

                    dialog.setMultiChoiceItems(friends_quest, null, new DialogInterface.OnMultiChoiceClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton,
                                            boolean isChecked) {
                            if (isChecked) {
                                friends_list.add(friends_quest[whichButton].toString());
                            } else if (friends_list.contains(friends_quest[whichButton].toString())) {
                                friends_list.remove(friends_quest[whichButton].toString());
                            }
                        }
                    });

                    dialog.setNegativeButton("Cancelar",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(
                                        DialogInterface dialoginterface,
                                        int i) {
                                    friends_list.clear();
                                }
                            });

                    dialog.setPositiveButton("Seleccionar",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(
                                        DialogInterface dialoginterface,
                                        int i) {
                                    friends_all = "";
                                    prov_all = "";

                                    for (int ii = 0; ii < friends_list.size(); ii++) {
                                        friends_all = friends_all + "#" + friends_list.get(ii);
                                    }
                                }
                            });

                    AlertDialog alert = dialog.create();

                    alert.show();
                }
            });
            // Province picker with the same select-all handling on row 0 as the resend version,
            // writing to prov_list and, on Seleccionar, to prov_all.
            Button button_global_fast_option = (Button) dialog_options.findViewById(R.id.button_global_fast_option);
            button_global_fast_option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prov_list.clear();
                    AlertDialog.Builder dialog = new AlertDialog.Builder(questions_menu.this);
                    dialog.setTitle("DortaTec - Selecciona las provincias");
                    dialog.setIcon(R.mipmap.mini_icon_cian);
                    Context context = getApplicationContext();
                    final CharSequence[] global_quest = context.getResources().getStringArray(R.array.provincias);
                    dialog.setMultiChoiceItems(global_quest, null, new DialogInterface.OnMultiChoiceClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
                            AlertDialog d = (AlertDialog) dialog;
                            ListView v = d.getListView();

                            if (whichButton == 0 && isChecked) {
                                for (int i = 0; i < global_quest.length; i++) {
                                    v.setItemChecked(i, true);
                                    if (!prov_list.contains(i)) {
                                        prov_list.add(i);
                                    }
                                }

                            }
                            else if (whichButton == 0 && !isChecked) {
                                for (int i = 0; i < global_quest.length; i++) {
                                    v.setItemChecked(i, false);
                                    prov_list.remove(prov_list.indexOf(i));
                                }
                            }
                            else if (isChecked && whichButton != 0) {
                                prov_list.add(whichButton);
                                v.setItemChecked(0, false);
                            } else if (prov_list.contains(whichButton)) {
                                prov_list.remove(prov_list.indexOf(whichButton));
                                prov_list.remove(Integer.valueOf(0));
                                v.setItemChecked(0, false);
                            }
                        }

                    });

                    dialog.setNegativeButton("Cancelar",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(
                                        DialogInterface dialoginterface,
                                        int i) {
                                    prov_list.clear();
                                }
                            });

                    dialog.setPositiveButton("Seleccionar",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(
                                        DialogInterface dialoginterface,
                                        int i) {
                                    friends_list.clear();
                                    prov_all = "";
                                    friends_all = "";
                                    for (int ii = 0; ii < prov_list.size(); ii++) {
                                        prov_all = prov_all + "#" + prov_list.get(ii);
                                    }
                                }
                            });

                    AlertDialog alert = dialog.create();

                    alert.show();
                }
            });
            final Button button_fast = (Button) dialog_options.findViewById(R.id.button_fast);
            final CheckBox checkBox_private_fast = (CheckBox)dialog_options.findViewById(R.id.checkBox_private_fast);

            button_fast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The question needs a real name and at least one recipient string before
                    // anything is stored or charged.
                    if (textView_fast_option_quest.getText().toString().trim().isEmpty() || textView_fast_option_quest.getText().toString().trim().equals("Introduce nombre pregunta")) {
                        Toast.makeText(questions_menu.this, "Añade un nombre de cuestionario", Toast.LENGTH_LONG).show();
                    } else {
                        if (prov_all.isEmpty() && friends_all.isEmpty()) {
                            Toast.makeText(questions_menu.this, "Añade destinatarios para reenviar el cuestionario", Toast.LENGTH_LONG).show();
                        } else {

                            type_send = "";

                            // Values below 3 become 2. A bar that was never moved leaves days at
                            // its last value, for example 0 in a new instance, which becomes 2.
                            if (days < 3) {
                                days = 2;
                            }

                            // Device id and timestamp go into fields because the camera and
                            // gallery results, handled later in onActivityResult, rebuild the
                            // question id from them.
                            android_id = Settings.Secure.getString(getContentResolver(),
                                    Settings.Secure.ANDROID_ID);

                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                            currentTimeStamp = dateFormat.format(new Date());
                            String private_check;
                            if (checkBox_private_fast.isChecked()) {
                                private_check = "Private";
                            } else {
                                private_check = "Public";
                            }
                            SimpleDateFormat dateFormat_today = new SimpleDateFormat("dd/MM/yyyy");
                            String today = dateFormat_today.format(new Date());

                            SimpleDateFormat dateFormat_days = new SimpleDateFormat("dd/MM/yyyy HHmm");
                            String date_days = dateFormat_days.format(sumarDias(days));

                            databaseManager bbdd = new databaseManager(questions_menu.this);

                            ContentValues myemail = bbdd.get();

                            // Stores the fast question locally under the new id with name, date,
                            // recipients, privacy, closing date and the user's username. It then
                            // records a -50 points entry labelled with the question name.
                            bbdd.add_tmp_fast(android_id + currentTimeStamp, textView_fast_option_quest.getText().toString().trim(), today, prov_all, friends_all, "1", private_check, date_days, myemail.getAsString("username"));

                            bbdd.add_points("Compra Pregunta Rápida", -50, textView_fast_option_quest.getText().toString().trim());

                            // The options dialog closes and a second dialog offers the source of
                            // the question: camera, gallery or text only.
                            dialog_options.cancel();

                            final Dialog dialogo = new Dialog(questions_menu.this);

                            dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialogo.setContentView(R.layout.question_fast);

                            final ImageButton imageButton_make_photo = (ImageButton) dialogo.findViewById(R.id.imageButton_make_photo);
                            final ImageButton imageButton_take_gallery = (ImageButton) dialogo.findViewById(R.id.imageButton_take_gallery);
                            final Button button_only_text = (Button) dialogo.findViewById(R.id.button_only_text);

                            imageButton_make_photo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    source = "camera";
                                    // Camera capture without an output URI, so the result carries
                                    // only a small bitmap in the "data" extra, which
                                    // onActivityResult saves.
                                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                                    startActivityForResult(intent, 1);
                                }
                            });
                            imageButton_take_gallery.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    source = "gallery";
                                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                                    startActivityForResult(i, RESULT_LOAD_IMAGE);

                                }
                            });
                            // Text only: the template gets an empty photo name and source "none".
                            button_only_text.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Intent i = new Intent(questions_menu.this, question_fast_template.class);
                                    i.putExtra("photo_name", "");
                                    i.putExtra("source", "none");
                                    i.putExtra("questname", textView_fast_option_quest.getText().toString());
                                    i.putExtra("questid", android_id + currentTimeStamp);
                                    startActivity(i);
                                }
                            });

                            dialogo.show();

                        }
                    }
                }
            });
            dialog_options.show();
        } else {
            Toast.makeText(getApplicationContext(), "Lo siento, no tienes suficientes puntos.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (source.equals("camera")) {
                // Creates the image folder under the external storage root when it doesn't exist
                // yet.
                File imageStorageFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "DortaTec");
                if(!imageStorageFolder.exists()) {
                    imageStorageFolder.mkdirs();
                }
                if (data != null) {

                    // The file name is "IMG_" plus the timestamp of the current fast question, so
                    // the image can be matched to the question id built from the same timestamp.
                    String filename = "IMG_" + currentTimeStamp;
                    String fileNameExtension =  ".jpg";

                    File sdCard = Environment.getExternalStorageDirectory();
                    String StorageFolder = File.separator + "DortaTec" + File.separator;

                    File destinationFile = new File(sdCard,StorageFolder + filename + fileNameExtension);

                    if (data.getExtras() != null) {

                        Bitmap bitmap = (Bitmap) data.getExtras().get("data");

                        try {
                            FileOutputStream out = new FileOutputStream(destinationFile);
                            // Writes the returned bitmap as PNG (quality is ignored for that
                            // lossless format). The template receives only the bare file name and
                            // source "camera".
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

                            Intent i = new Intent(questions_menu.this, question_fast_template.class);
                            i.putExtra("photo_name", "IMG_" + currentTimeStamp + ".jpg");
                            i.putExtra("source", source);
                            i.putExtra("questname", textView_fast_option_quest.getText().toString());
                            i.putExtra("questid", android_id + currentTimeStamp);
                            startActivity(i);

                            out.flush();
                            out.close();

                        }catch (Exception e) {
                            // Any exception while writing the file or reading the bitmap shows a
                            // toast and is logged; the template is then not opened.
                            Toast.makeText(getApplicationContext(),"Error fatal al crear la foto" ,Toast.LENGTH_LONG).show();
                            Log.e("DortaTec", "ERROR:" + e.toString());
                        }
                    }
                }
            }
        }
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK) {

            if (source.equals("gallery")) {
                // For a gallery pick, the MediaStore DATA column of the chosen URI gives a file
                // path. The template receives that full path as photo_name, while the camera path
                // passes only a file name.
                Uri selectedImage = data.getData();

                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = null;

                cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                assert cursor != null;
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

                String picturePath = cursor.getString(columnIndex);

                cursor.close();

                Intent i = new Intent(questions_menu.this, question_fast_template.class);
                i.putExtra("photo_name", picturePath);
                i.putExtra("source", source);
                i.putExtra("questname", textView_fast_option_quest.getText().toString());
                i.putExtra("questid", android_id + currentTimeStamp);
                startActivity(i);
            }
        }
    }

    /**
     * Returns true when any network the ConnectivityManager lists is in state CONNECTED, whether
     * Wi-Fi or mobile. It is static so it needs only a Context.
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
