/*
 * Runs a background polling loop that, at a fixed set of hours, asks the server whether a survey
 * is ready for the stored user and posts a system notification when one is. onStartCommand starts
 * the loop on a plain thread kept in a static field, then stops the service, so the thread
 * outlives the service object for as long as the process lives. Every five minutes the loop checks
 * the current hour against HOUR_DOWN and next_hour and, if online, posts user_email to
 * GET_DBPAPQPQ1 through a Volley queue. The response callback updates the shared fields
 * nu_quest_notify and next_hour and the recived_quest preference, which together steer the
 * following rounds.
 */
package com.example.dortatec.dortatec;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Notify_Service extends Service {
    private static final String TAG = "DortaTec";

    private RequestQueue requestQueue;
    /**
     * Hours of day, as two-digit HH strings, at which the server may be polled; their order
     * defines the rotation used for next_hour.
     */
    private List<String> HOUR_DOWN = new ArrayList<String>();
    /**
     * Hour the next poll must fall in, where an empty value means any listed hour is accepted. It
     * is written by the response callback and read by the polling thread.
     */
    private String next_hour = "";
    /**
     * Count of ready surveys waiting to be announced. It rises to 1 when quest_ready sets the
     * flag, and it resets to 0 after the notification is posted.
     */
    private int nu_quest_notify = 0;
    private String no_quest_notify ="";
    /* Hilo de consulta del proceso: un nuevo inicio no crea otro */
    private static Thread poller;

    /** Creamos la base de datos. */
    public databaseManager bbdd = new databaseManager(this);

    @Override
    public IBinder onBind(Intent i) {
        // This is a started-only service, and binding is not supported.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // poller is static, so a loop started by an earlier instance is still seen here. A second
        // start then only stops the service rather than launching another loop.
        if (poller != null && poller.isAlive()) {
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        // Order matters, because the next hour is always the entry after the one just polled.
        HOUR_DOWN.add("09");
        HOUR_DOWN.add("12");
        HOUR_DOWN.add("15");
        HOUR_DOWN.add("18");
        HOUR_DOWN.add("21");
        HOUR_DOWN.add("02");

        requestQueue = Volley.newRequestQueue(this);

        Thread splash = new Thread() {
            public void run() {
                try {

                    final Intent intent = new Intent(Notify_Service.this, questions_menu.class);
                    // The user's email is read once, before the loop, and reused for every
                    // request.
                    ContentValues row_email = bbdd.get();
                    final String  user_email = row_email.getAsString("email");

                    while (true){
                        // The request code is the current time cast to int, so each round gets its
                        // own request code. The intent always opens questions_menu.
                        final PendingIntent pIntent = PendingIntent.getActivity(Notify_Service.this, (int) System.currentTimeMillis(), intent, 0);

                        // Both flags are read before the five-minute sleep, so the check below
                        // uses values up to five minutes old.
                        SharedPreferences SP= PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                        boolean recived_quest = SP.getBoolean("recived_quest", false);
                        boolean notification_emerg = SP.getBoolean("notification_emerg", false);

                        /* Interval 5 min */
                        Thread.sleep(300000);

                        /* Current date */
                        SimpleDateFormat fx_notify = new SimpleDateFormat("ddHHmmss");
                        // This holds the day, hour, minute and second; for example, day 14 at
                        // 09:05:30 gives "14090530". It later becomes the notification id and
                        // stays below the int limit, since the largest possible value is 31235959.
                        final String nu_notify = fx_notify.format(new Date());

                        /* Current hour */
                        SimpleDateFormat sdf = new SimpleDateFormat("HH");
                        final String HOUR = sdf.format(new Date());

                        /* the hour is a notification hour and matches the next one, or no next hour is set yet */
                        if((!notification_emerg || !recived_quest) && HOUR_DOWN.indexOf(HOUR) > -1 && (next_hour.equals(HOUR_DOWN.get(HOUR_DOWN.indexOf(HOUR))) || next_hour.isEmpty())   && verificaConexion(Notify_Service.this)) {

                            // Reached only when at least one of the two flags is false, HOUR is a
                            // listed hour, next_hour is empty or equals HOUR, and a network is
                            // connected. For example, at "12" with next_hour "15", nothing is
                            // sent.
                            StringRequest jsonObjectRequest = new StringRequest(
                                    Request.Method.POST,
                                    constantes.GET_DBPAPQPQ1,
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            try {
                                                // The flag is read again here because the callback
                                                // runs later than the check in the loop; Volley
                                                // delivers it on the main thread.
                                                SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                                                boolean recived_quest = SP.getBoolean("recived_quest", false);

                                                JSONArray serverResp = new JSONArray(response);
                                                // Only the first object is read, and an empty array
                                                // throws JSONException, which ends up in the catch
                                                // below.
                                                JSONObject obj = serverResp.getJSONObject(0);

                                                /* Si hay notificacion programada activamos el estado emerg */
                                                if(recived_quest != true && obj.getString("quest_ready").toString().equals("1")) {
                                                    // This is set only when the flag was still false, so
                                                    // a ready survey is counted once, and commit writes
                                                    // synchronously. This class never sets the flag back
                                                    // to false.
                                                    SP.edit().putBoolean("recived_quest", true).commit();
                                                    nu_quest_notify++;
                                                }

                                                /* Start Proc -> Enviar PUSH NOTIFY  -------------------------------------------------------------------- */
                                                if(nu_quest_notify == 0) {

                                                    /* Seleccionar PUSH NOTIFY quest */
                                                    SP.edit().putInt("nu_questid_notify", 0).commit();
                                                    no_quest_notify ="";

                                                    /* Set next hour for PUSH NOTIFY */
                                                    Integer next_hour_set = (HOUR_DOWN.indexOf(HOUR) + 1 );
                                                    // With no survey to announce, the loop advances to
                                                    // the following listed hour, wrapping index 6 back
                                                    // to 0. For example, "21" (index 4) leads to "02",
                                                    // and "02" (index 5) leads to "09".
                                                    if(next_hour_set == 6){
                                                        next_hour_set = 0;
                                                    }
                                                    next_hour = HOUR_DOWN.get(next_hour_set);
                                                }
                                                else {
                                                    /* Enviar PUSH de encuesta */
                                                    final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(Notify_Service.this)
                                                            .setSmallIcon(R.drawable.ic_pandork_push)
                                                            .setContentTitle("Tienes " + nu_quest_notify + " pendiente/s")
                                                            .setContentIntent(pIntent)
                                                            .setAutoCancel(true)
                                                            .setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 })
                                                            .setLights(Color.WHITE, 3000, 3000)
                                                            .setSound(RingtoneManager.getActualDefaultRingtoneUri(Notify_Service.this, RingtoneManager.TYPE_NOTIFICATION))
                                                            .setContentText(no_quest_notify);

                                                    /* Generar PUSH NOTIFY */
                                                    int notificationId = Integer.parseInt(nu_notify);
                                                    // A survey was counted, so the title shows the
                                                    // count, vibration alternates 1000 ms pauses and
                                                    // pulses, and the light blinks white 3 s on and 3 s
                                                    // off. next_hour is not advanced in this branch, so
                                                    // a later round in the same hour may poll again and
                                                    // then advance it.
                                                    NotificationManager notificationManager = (NotificationManager) Notify_Service.this.getSystemService(Context.NOTIFICATION_SERVICE);
                                                    // The id comes from nu_notify, so posts at different
                                                    // seconds within a month get different ids and do
                                                    // not replace each other.
                                                    notificationManager.notify(notificationId, mBuilder.build());

                                                    /* Reseteamos var para envio */
                                                    nu_quest_notify = 0;
                                                }

                                            } catch (JSONException e1) {
                                                // A malformed reply is only logged. next_hour is
                                                // left as it is, so the same hour is tried again on
                                                // the next round.
                                                e1.printStackTrace();
                                            }
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // make a Toast telling the user
                                            // that something went wrong
                                            Toast.makeText(Notify_Service.this, error.toString(), Toast.LENGTH_LONG).show();
                                        }
                                    }

                            ) {
                                @Override
                                public Map<String, String> getParams() throws AuthFailureError {
                                    // make a HashMap to store
                                    // our return values
                                    HashMap<String, String> params = new HashMap<String, String>();

                                    // Put email into that HashMap
                                    params.put("user_email", user_email);

                                    // Volley sends these as form fields in the POST body.
                                    return params;
                                }
                            };

                            // add the request object to the queue to be executed
                            requestQueue.add(jsonObjectRequest);
                        }

                    }

                } catch (InterruptedException e) {
                    // Interruption ends the loop and the thread. poller then reports that it is
                    // not alive, so the next start launches a fresh loop.
                    e.printStackTrace();
                }
            }
        };
        // Kept in the static field checked at the top of this method.
        poller = splash;
        splash.start();

        // The service stops right away, while the polling thread keeps running on its own.
        stopSelf();

        return super.onStartCommand(intent, flags, startId);

    }

    /* verificar si tenemos conexion a internet*/
    public static boolean verificaConexion(Context ctx) {
        boolean bConectado = false;
        // Returns true if any network, Wi-Fi or mobile, reports CONNECTED. With no networks
        // listed, the loop below does not run and false is returned.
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
