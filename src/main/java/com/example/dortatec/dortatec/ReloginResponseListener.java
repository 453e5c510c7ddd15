/*
 * Handles the server's JSON reply to a relogin request by its "estado" code. Status 1 rebuilds the
 * local profile and interest values from "reloginData" and opens the menu. Status 2 hands over to
 * the activity's insertar registration. Statuses 3 and 4 show the server's "mensaje", and any
 * other code shows the raw reply. All work goes through the loginActivity passed in, using its
 * bbdd store, its resources and its navigation methods.
 */
package com.example.dortatec.dortatec;

import android.util.Base64;
import android.widget.Toast;

import com.android.volley.Response;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Procesa la respuesta del servidor sobre el usuario que ha entrado con Facebook
 */
class ReloginResponseListener implements Response.Listener<String> {
    final loginActivity activity;

    ReloginResponseListener(final loginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        JSONObject responde_json;
        String mensaje;

        try {
            responde_json = new JSONObject(response);
            // The status arrives as a string and is parsed to int. A missing "estado" key or a
            // reply that is not JSON raises JSONException, which ends in the error toast below.
            switch (Integer.parseInt(responde_json.getString("estado"))) {
                case 1:
                    // All of the reloginData keys read below are required. They are all read
                    // before any database write, so one missing key aborts without changing the
                    // stored profile.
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
                    String photo_profile_64 = reloginData.getString("photo_profile");
                    // The photo arrives as Base64 text and is stored as raw bytes.
                    byte[] photo_profile = Base64.decode(photo_profile_64, Base64.DEFAULT);
                    String family = reloginData.getString("family");
                    String work = reloginData.getString("work");
                    String society = reloginData.getString("society");
                    String health = reloginData.getString("health");
                    String fun = reloginData.getString("fun");

                    // Each interest is stored as its position in the matching resource array plus
                    // one, not as its text.
                    List<String> list_interest_family = Arrays.asList(activity.getResources().getStringArray(R.array.interest_family));
                    List<String> list_interest_work = Arrays.asList(activity.getResources().getStringArray(R.array.interest_work));
                    List<String> list_interest_society = Arrays.asList(activity.getResources().getStringArray(R.array.interest_society));
                    List<String> list_interest_health = Arrays.asList(activity.getResources().getStringArray(R.array.interest_health));
                    List<String> list_interest_fun = Arrays.asList(activity.getResources().getStringArray(R.array.interest_fun));

                    // The literal text "null" is skipped, so that interest keeps its stored value.
                    if (!family.equals("null")) {
                        // For example, if interest_family lists three entries and family matches
                        // the second, indexOf gives 1 and "2" is stored. A value that is not in
                        // the array gives -1, and "0" is stored.
                        String fam_update = String.valueOf(list_interest_family.indexOf(family) + 1);
                        activity.bbdd.update_interest("family", fam_update);
                    }
                    if (!work.equals("null")) {
                        String wor_update = String.valueOf(list_interest_work.indexOf(work) + 1);
                        activity.bbdd.update_interest("work", wor_update);
                    }
                    if (!society.equals("null")) {
                        String soc_update = String.valueOf(list_interest_society.indexOf(society) + 1);
                        activity.bbdd.update_interest("society", soc_update);
                    }
                    if (!health.equals("null")) {
                        String hea_update = String.valueOf(list_interest_health.indexOf(health) + 1);
                        activity.bbdd.update_interest("health", hea_update);
                    }
                    if (!fun.equals("null")) {
                        String fun_update = String.valueOf(list_interest_fun.indexOf(fun) + 1);
                        activity.bbdd.update_interest("fun", fun_update);
                    }

                    // The row is keyed by the androidid in the server reply, and the photo bytes
                    // decoded above go in with it.
                    activity.bbdd.add(androidid, user_name, user_email, fx_birthdate, localitation,
                            female, phone_model, phone_number, phone_api, no_provincia, in_active, photo_profile);

                    // The menu opens only after the interests and the profile row are written.
                    activity.goToMenu();
                    break;
                case 2:
                    // mensaje is read but not shown. If it is missing, JSONException is raised
                    // before insertar runs, so the registration never starts.
                    mensaje = responde_json.getString("mensaje");
                    activity.insertar();
                    break;
                case 3:
                    mensaje = responde_json.getString("mensaje");
                    Toast.makeText(activity, mensaje, Toast.LENGTH_LONG).show();
                    break;
                case 4:
                    mensaje = responde_json.getString("mensaje");
                    Toast.makeText(activity, mensaje, Toast.LENGTH_LONG).show();
                    break;
                default:
                    // An unknown status shows the whole raw response string.
                    Toast.makeText(activity, response, Toast.LENGTH_LONG).show();
                    break;
            }
        } catch (JSONException e) {
            // Parse failures are both logged and shown to the user with the exception text.
            e.printStackTrace();
            Toast.makeText(activity, e.toString(), Toast.LENGTH_LONG).show();
        }
    }
}
