/*
 * Polls a server in the background for pending questionnaires and raises a status-bar notification
 * when new ones arrive. Unless the thread of an earlier start still runs, onStartCommand fills the
 * list of allowed hours, creates a Volley queue and starts a thread that wakes every five minutes.
 * On each wake the thread checks the stored flags, the current hour, the hour due next and the
 * network state, and only then posts the user's email to the server. The response listener stores
 * each unseen question and answer through databaseManager, counts the new questions, notifies, and
 * moves next_hour to the following slot.
 * The fields are shared between the polling thread and the Volley callbacks.
 */
package com.dortatec.dortatec.dortatec;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notify_Service extends Service {
    /**
     * Two-digit hour strings in the same "HH" format as the clock check, and a poll only goes out
     * at one of these hours. The onStartCommand call that starts the thread appends the six values;
     * indexOf returns the first match, so slot indexes always come from the first six entries.
     */
    private List<String> HOUR_DOWN = new ArrayList<>();
    /**
     * Slot due for the next poll. It stays empty until the first reply, so before then any listed
     * hour passes the check.
     */
    private String next_hour = "";
    /**
     * Count of questions newly stored by the response listener in the current poll, and a
     * notification is posted when it is above zero.
     */
    private int nu_quest_notify = 0;
    /**
     * Title of the last newly stored question, used as the notification body.
     */
    private String no_quest_notify = "";
    /**
     * Built with the service as its context when the instance is created.
     */
    public databaseManager bbdd = new databaseManager(this);
    private RequestQueue requestQueue;
    /**
     * The polling thread of the process, so that a later start does not add another one.
     */
    private static Thread poller;
    private static final String TAG = "DortaTec";

    /**
     * Returning null means clients cannot bind, so the service only runs when started.
     */
    @Override
    public IBinder onBind(Intent i) { return null; }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ((poller != null) && (poller.isAlive())) {
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
        HOUR_DOWN.add("09");
        HOUR_DOWN.add("12");
        HOUR_DOWN.add("15");
        HOUR_DOWN.add("18");
        HOUR_DOWN.add("21");
        HOUR_DOWN.add("01");
        // One queue serves every poll. Volley delivers the listeners below on the main thread, so
        // their Toasts and notifications do not run on the worker thread.
        requestQueue = Volley.newRequestQueue(this);

        poller = new Thread(new Runnable() {
            public void run() {
                try {
                    // The email is read once, before the loop. A later change to the stored row is
                    // only picked up by a thread started after this one has ended.
                    Intent intent = new Intent(Notify_Service.this, questions_menu.class);
                    //Obtengo el email
                    ContentValues row_email = bbdd.get();
                    final String user_email = row_email.getAsString("email");
                    while (true) {
                        // The request code is the current time in milliseconds, cast to int, so
                        // each pass builds its own PendingIntent to questions_menu.
                        PendingIntent pIntent = PendingIntent.getActivity(Notify_Service.this, (int) System.currentTimeMillis(), intent, 0);
                        //Obtengo campos data del SP de recived & notification
                        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                        // Both flags are read before the sleep, so the check after it uses values
                        // that can be up to five minutes old (300000 ms).
                        boolean recived_quest = SP.getBoolean("recived_quest", false);
                        boolean notification_emerg = SP.getBoolean("notification_emerg", false);

                        //Tiempo de recurrencia
                        Thread.sleep(300000);

                        //Obtengo el fecha actual
                        SimpleDateFormat fx_notify = new SimpleDateFormat("ddHHmmss");
                        // "ddHHmmss" tops out at 31235959, which fits in an int and later becomes
                        // the notification id, so notifications from different seconds do not
                        // replace each other. For example, day 15 at 14:30:05 gives 15143005.
                        String nu_notify = fx_notify.format(new Date());
                        //Obtengo la hora actual
                        SimpleDateFormat sdf = new SimpleDateFormat("HH");
                        // Two-digit 24-hour value, matched against HOUR_DOWN.
                        String HOUR = sdf.format(new Date());
                        //Verifico las condiciones pertinentes
                        if ((notification_emerg) && (recived_quest) || (HOUR_DOWN.indexOf(HOUR) <= -1) || (!next_hour.equals(HOUR_DOWN.get(HOUR_DOWN.indexOf(HOUR))) && (!next_hour.isEmpty())) || (!verificaConexion(Notify_Service.this))) {
                            continue;
                        }

                        //Verifico las pregutnas recibidas
                        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, constantes.GET_DBPAPQPQ1, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject json_response = new JSONObject(response);
                                    String estado = json_response.getString("estado");
                                    String mensaje = "";

                                    // For estado "1", every element of questions_pdte carries one
                                    // question together with one of its asks and that ask's four
                                    // answers.
                                    if (estado.equals("1")) {
                                        nu_quest_notify = 0;
                                        JSONArray jsonArray = json_response.getJSONArray("questions_pdte");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject questions_pdte = jsonArray.getJSONObject(i);
                                            String questid = questions_pdte.getString("questid");
                                            String no_quest = questions_pdte.getString("no_quest");
                                            String fx_create = questions_pdte.getString("fx_create");
                                            String provs = questions_pdte.getString("provs");
                                            String friends = questions_pdte.getString("friends");
                                            String nu_quest = questions_pdte.getString("nu_quest");
                                            String type_quest = questions_pdte.getString("type_quest");
                                            String days_quest = questions_pdte.getString("days_quest");
                                            String perso_quest = questions_pdte.getString("perso_quest");
                                            String photo_quest = questions_pdte.getString("photo_quest");
                                            if (photo_quest.equals("null")) {
                                                photo_quest = "";
                                            }
                                            String in_premium = questions_pdte.getString("in_premium");
                                            String questid_answ = questions_pdte.getString("questid");
                                            String askid = questions_pdte.getString("askid");
                                            String no_ask = questions_pdte.getString("no_ask");
                                            String answ_1 = questions_pdte.getString("answ_1");
                                            String answ_2 = questions_pdte.getString("answ_2");
                                            String answ_3 = questions_pdte.getString("answ_3");
                                            String answ_4 = questions_pdte.getString("answ_4");
                                            //Compruebo si ya tenemos las pregunta, de lo contrario las almaceno en el APP y notifico por barra
                                            if (bbdd.checkQuest(questid) < 1) {
                                                bbdd.add_quest_pdte(questid, no_quest, fx_create, provs, friends, nu_quest, type_quest, days_quest, perso_quest, photo_quest, in_premium);
                                                nu_quest_notify++;
                                                no_quest_notify = no_quest;
                                            }
                                            if (bbdd.checkAnsw(questid, askid) < 1) {
                                                bbdd.add_answ_pdte(questid_answ, askid, no_ask, answ_1, answ_2, answ_3, answ_4);
                                            }
                                        }
                                        if (nu_quest_notify > 0) {
                                            // pIntent and nu_notify come from the loop pass that
                                            // sent this request, so tapping the notification or
                                            // its action opens questions_menu.
                                            NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                            NotificationCompat.Builder builder = new NotificationCompat.Builder(getBaseContext()).setSmallIcon(R.mipmap.icon_cian).setContentTitle("Tienes nuevos cuestionarios").setContentText(no_quest_notify).setContentIntent(pIntent).setAutoCancel(true).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE).addAction(android.R.drawable.ic_dialog_info, String.valueOf(nu_quest_notify) + " Nuevos", pIntent).setWhen(System.currentTimeMillis());
                                            nManager.notify(Integer.parseInt(nu_notify), builder.build());
                                        }
                                    } else if (estado.equals("2")) {
                                        // For estado "2", the server's message is shown unless it
                                        // is the text "[]".
                                        mensaje = json_response.getString("mensaje");
                                        if (!mensaje.equals("[]"))
                                            Toast.makeText(Notify_Service.this, mensaje, Toast.LENGTH_LONG).show();
                                    } else {
                                        // mensaje is still empty in this branch, so the raw
                                        // response is always shown for any other estado.
                                        if (!mensaje.equals("[]"))
                                            Toast.makeText(Notify_Service.this, response, Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    // A reply that is not the expected JSON shows the same
                                    // connection message as a network error.
                                    Toast.makeText(getApplicationContext(), "Fallo en la conexi\u00f3n de internet", Toast.LENGTH_LONG).show();
                                }
                                // Advances next_hour to the slot after this one,
                                // wrapping to the first. At "15" (index 2) it becomes
                                // "18", at "21" (index 4) "01", and at "01" (index 5)
                                // it wraps to "09".
                                if ((HOUR_DOWN.indexOf(HOUR) + 1) > 5)
                                    next_hour = HOUR_DOWN.get(0);
                                else
                                    next_hour = HOUR_DOWN.get(HOUR_DOWN.indexOf(HOUR) + 1);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(getApplicationContext(), "Fallo en la conexi\u00f3n de internet", Toast.LENGTH_LONG).show();
                            }
                        })
                        {
                            @Override
                            public Map<String, String> getParams() throws AuthFailureError
                            {
                                // Volley calls this when it builds the request body. user_email is
                                // the final value captured by the thread.
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("user_email", user_email);
                                return params;
                            }
                        };
                        //Agrego la cola de ejecuciones
                        requestQueue.add(jsonObjectRequest);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        poller.start();
        // The service stops itself right after starting the thread. The thread is not stopped by
        // this call and keeps looping in the process until its sleep is interrupted.
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }
    //Verifico la conexion a Internet
    public static boolean verificaConexion(Context ctx) {
        // Returns true if any network from getAllNetworkInfo is in CONNECTED state. The loop scans
        // every entry rather than stopping at the first match, and with no networks it does not
        // run, so the result is false.
        boolean bConectado = false;
        ConnectivityManager connec = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] redes = connec.getAllNetworkInfo();
        for (int i = 0; i < redes.length; i++) {
            if (redes[i].getState() == NetworkInfo.State.CONNECTED) {
                bConectado = true;
            }
        }
        return bConectado;
    }
}
