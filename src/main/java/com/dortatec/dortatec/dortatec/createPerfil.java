package com.dortatec.dortatec.dortatec;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class createPerfil extends Activity {

    private databaseManager bbdd;
    private String android_id, user_name, email, passw, ciudad, female, fx_birthdate, no_provincia, cod_provincia,
            device_phone, num_api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_perfil);

        bbdd = new databaseManager(getApplicationContext());
        android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        final EditText editText_usuario = (EditText) findViewById(R.id.editText_usuario);
        final EditText editText_email = (EditText) findViewById(R.id.editText_email);
        final EditText editText_passw = (EditText) findViewById(R.id.editText_passw);
        final EditText editText_ciudad = (EditText) findViewById(R.id.editText_ciudad);
        final Spinner spin_provincia = (Spinner) findViewById(R.id.spin_provincia);
        final RadioButton radioButton_h = (RadioButton) findViewById(R.id.radioButton_h);
        final RadioButton radioButton_m = (RadioButton) findViewById(R.id.radioButton_m);
        final EditText editText_cumpleD = (EditText) findViewById(R.id.editText_cumpleD);
        final EditText editText_cumpleM = (EditText) findViewById(R.id.editText_cumpleM);
        final EditText editText_cumpleY = (EditText) findViewById(R.id.editText_cumpleY);
        Button bt_registro = (Button) findViewById(R.id.bt_registro);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.provincias_init,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin_provincia.setAdapter(adapter);

        bt_registro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                user_name = editText_usuario.getText().toString().trim();
                email = editText_email.getText().toString().trim();
                passw = editText_passw.getText().toString();
                ciudad = editText_ciudad.getText().toString().trim();
                String day = editText_cumpleD.getText().toString().trim();
                String month = editText_cumpleM.getText().toString().trim();
                String year = editText_cumpleY.getText().toString().trim();

                if (user_name.isEmpty() || email.isEmpty() || passw.isEmpty() || ciudad.isEmpty() || day.isEmpty()
                        || month.isEmpty() || year.isEmpty() || spin_provincia.getSelectedItem() == null
                        || (!radioButton_h.isChecked() && !radioButton_m.isChecked())) {
                    Toast.makeText(createPerfil.this, getString(R.string.complete_all_fields), Toast.LENGTH_LONG).show();
                } else if (user_name.contains(" ")) {
                    Toast.makeText(createPerfil.this, getString(R.string.user_not_valid), Toast.LENGTH_LONG).show();
                } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    Toast.makeText(createPerfil.this, getString(R.string.email_not_valid), Toast.LENGTH_LONG).show();
                } else if (passw.length() < 6) {
                    Toast.makeText(createPerfil.this, getString(R.string.password_min_6_characters), Toast.LENGTH_LONG).show();
                } else if (numero(day) < 1 || numero(day) > 31) {
                    Toast.makeText(createPerfil.this, getString(R.string.day_not_valid), Toast.LENGTH_LONG).show();
                } else if (numero(month) < 1 || numero(month) > 12) {
                    Toast.makeText(createPerfil.this, getString(R.string.month_not_valid), Toast.LENGTH_LONG).show();
                } else if (year.length() != 4 || numero(year) < 1900
                        || numero(year) > Calendar.getInstance().get(Calendar.YEAR)) {
                    Toast.makeText(createPerfil.this, getString(R.string.year_not_valid), Toast.LENGTH_LONG).show();
                } else {
                    fx_birthdate = String.format("%02d/%02d/%04d", numero(day), numero(month), numero(year));
                    female = radioButton_m.isChecked() ? "1" : "0";
                    no_provincia = spin_provincia.getSelectedItem().toString();
                    cod_provincia = String.valueOf(spin_provincia.getSelectedItemPosition() + 1);
                    device_phone = getDeviceName();
                    num_api = Float.toString(loginActivity.getAPIVerison());
                    insertar();
                }
            }
        });
    }

    private static int numero(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model.toUpperCase();
        } else {
            return manufacturer.toUpperCase() + " " + model.toUpperCase();
        }
    }

    private void insertar() {
        final ProgressDialog pDialog = new ProgressDialog(createPerfil.this);
        pDialog.setMessage(getString(R.string.loading));
        pDialog.show();
        if (verificaConexion(createPerfil.this)) {
            StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                    constantes.INSERT_DBPAPUSP1,
                    new Response.Listener<String>() {
                        public void onResponse(String response) {
                            try {
                                JSONObject responde_json = new JSONObject(response);
                                String mensaje = "";
                                switch (Integer.parseInt(responde_json.getString("estado"))) {
                                    case 1:
                                        Toast.makeText(createPerfil.this, getString(R.string.msg_active_user), Toast.LENGTH_LONG).show();
                                        bbdd.add(android_id, user_name, email, fx_birthdate, ciudad, female, device_phone, "unknow", num_api, no_provincia, "0", null);
                                        Intent i = new Intent(createPerfil.this, menu.class);
                                        startActivity(i);
                                        finish();
                                        break;
                                    case 2:
                                        mensaje = responde_json.getString("mensaje");
                                        Toast.makeText(createPerfil.this, mensaje, Toast.LENGTH_LONG).show();
                                        break;
                                    case 3:
                                        mensaje = responde_json.getString("mensaje");
                                        Toast.makeText(createPerfil.this, mensaje, Toast.LENGTH_LONG).show();
                                        break;
                                    case 4:
                                        mensaje = responde_json.getString("mensaje");
                                        Toast.makeText(createPerfil.this, mensaje, Toast.LENGTH_LONG).show();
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
                    Toast.makeText(createPerfil.this, error.toString(), Toast.LENGTH_LONG).show();
                    pDialog.hide();
                }
            }) {

                @Override
                public Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("androidid", android_id);
                    params.put("user_name", user_name);
                    params.put("user_passw", passw);
                    params.put("user_email", email);
                    params.put("fx_birthdate", fx_birthdate);
                    params.put("localitation", ciudad);
                    params.put("no_provincia", no_provincia);
                    params.put("cod_provincia", cod_provincia);
                    params.put("female", female);
                    params.put("fx_alter", "");
                    params.put("phone_model", device_phone);
                    params.put("phone_number", "unknow");
                    params.put("photo_profile", "");
                    params.put("phone_api", num_api);
                    params.put("des_register", "email");
                    params.put("reserve1", "");
                    params.put("reserve2", "");
                    params.put("reserve3", "");
                    params.put("reserve4", "");

                    return params;
                }
            };

//                        inserta en la cola de peticiones
            RequestQueue queue = Volley.newRequestQueue(this);
            queue.add(jsonObjReq);
        } else {
            pDialog.cancel();
            Toast.makeText(this, "No se detecta conexión de internet", Toast.LENGTH_LONG).show();
        }
    }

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
